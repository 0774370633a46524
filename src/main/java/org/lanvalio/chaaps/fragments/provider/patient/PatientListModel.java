/*
 * Lazily created singleton that holds the last patient-list response. Each new instance registers
 * itself with BaseActivity's clear-data listeners. onClearData drops the instance, so the next
 * getInstance builds and registers a fresh one with no data.
 */
package org.lanvalio.chaaps.fragments.provider.patient;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;

public class PatientListModel implements ClearAllModelsListener {

    public Response response = new Response();

    private static PatientListModel instance;

    private PatientListModel(){
        BaseActivity.addClearDataListener(this);
    }

    public static PatientListModel getInstance() {

        if(instance == null) {
            instance = new PatientListModel();
        }

        return instance;
    }

    /**
     * Replaces the shared instance with the given model, so later getInstance calls return that
     * model.
     */
    public void setList(PatientListModel list) {
        instance = list;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    /**
     * Checks the current singleton, not necessarily this object, for data holding a valid patient
     * list.
     */
    public boolean isValidData(){
        return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data.patients);
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public class Data {
        public ArrayList<Patient> patients;
    }
}
