/*
 * Single-method callback that delivers an ArrayList of Patient objects.
 */
package org.lanvalio.chaaps.util.providerSearchUtil;

import java.util.ArrayList;

import org.lanvalio.chaaps.fragments.provider.patient.Patient;

public interface PatientSearchListener {
    public void onSearchCallback(ArrayList<Patient> list);
}
