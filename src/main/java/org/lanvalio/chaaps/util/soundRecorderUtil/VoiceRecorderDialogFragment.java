/*
 * Full-screen dialog that records microphone audio as AAC in MPEG-4, lets the user pause and
 * resume, plays the take back, and hands the resulting file to a listener. Each start or resume
 * opens a new MediaRecorder that writes a fresh segment file under the app's cs_audio directory,
 * so a paused take becomes a list of segment files in tempFiles. Stopping with two or more
 * segments runs MergeSoundFileTask, which appends their audio tracks into the single orgFile; with
 * one segment that segment is the take. RECORDOPTIONS, PLAYOPTIONS, isRecording and isPlaying
 * together decide what each button click does, and attaching passes the chosen file to
 * VoiceRecorderDialogOnClickListener and dismisses the dialog.
 */
package org.lanvalio.chaaps.util.soundRecorderUtil;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.androidquery.AQuery;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.listeners.DialogOptionCallBack;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.progressDialog.ServiceProgressDialog;

public class VoiceRecorderDialogFragment extends DialogFragment implements View.OnClickListener
        , DialogInterface.OnKeyListener {

    /**
     * Delay in milliseconds between amplitude polls while recording.
     */
    public static final int REPEAT_INTERVAL = 40;

    private Button recordStartStopBtn, recordPauseBtn, recordedPlayBtn, doneBtn,
            recordedStopBtn;
    private TextView newBtn;
    private ImageView cancelBtn;
    private RecorderVisualizerView visualizerView1;
    private PlayerVisualizerView mPlayerVisualizer;


    private MediaRecorder mRecorder;
    /**
     * Path of the segment being recorded or recorded last; empty until the first start.
     */
    private String outPutFileName = "";
    private Chronometer mChronometer;
    private VoiceRecorderDialogOnClickListener mListener;

    /**
     * isRecording is true only between a successful start and a stop or pause; soundRecorded marks
     * that a take was started; isDismissedTrue means the take is attached and the dialog closed
     * once stopping and merging finish.
     */
    private boolean isRecording, isPlaying, soundRecorded, isDismissedTrue;
    /**
     * Chronometer offset saved at a recording pause, stored as base minus now, so it is zero or
     * negative.
     */
    private long timeWhenRecordingStopped;
    /**
     * Same offset as timeWhenRecordingStopped, but saved when playback pauses.
     */
    private long timeWhenStopped;

    /**
     * Current recorder and player states; onClick dispatches on these.
     */
    private RECORDOPTIONS recordOptions;
    private PLAYOPTIONS playOptions;

    private AQuery mAQuery;
    private View view;
    private Visualizer mVisualizer;

    /**
     * Segment files of the current take, in the order they were recorded.
     */
    private ArrayList<String> tempFiles = new ArrayList();
    /**
     * True once a merge into orgFile has started for this take; only the New action resets it.
     */
    private boolean isMerged;
    /**
     * Sample rate in Hz passed to MediaRecorder.
     */
    private final static int RECORDING_SAMPLE_RATE = 44100;

    public void setVoiceRecorderDialogOnClickListener(VoiceRecorderDialogOnClickListener listener) {
        mListener = listener;
    }

    /**
     * STOP means idle or finished, RECORDING means the recorder is running, PAUSE means the
     * recorder is stopped and waits for resume or finish.
     */
    public enum RECORDOPTIONS {
        RECORDING, STOP, PAUSE
    }

    /**
     * Playback states; onClick reacts to STOP, PLAYING and PAUSE.
     */
    public enum PLAYOPTIONS {
        START, PAUSE, STOP, PLAYING
    }

    /**
     * Receives the final audio file when the take is attached; the dialog dismisses itself right
     * after this call.
     */
    public interface VoiceRecorderDialogOnClickListener {
        void onAttachClick(File directoryPath);
    }

    public static VoiceRecorderDialogFragment getInstance() {
        VoiceRecorderDialogFragment fragment = new VoiceRecorderDialogFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is STYLE_NORMAL, combined with a black theme without a title bar.
        setStyle(0, android.R.style.Theme_Black_NoTitleBar);
    }

    private MediaPlayer mPlayer;

    @Override
    public void onResume() {
        super.onResume();
        //make sure device back-button is working
        Dialog dialog = getDialog();
        // Set on every resume so back presses reach onKey even though the dialog is not
        // cancelable.
        dialog.setOnKeyListener(this);
    }

    private String getTargetFilePath() {
        // Fixed name of the merged output, so each merge overwrites the previous one.
        String targetPath = getDirectoryPath() + "orgFile";
        return targetPath;
    }

    private String getDirectoryPath() {
        // Lives under the app's private files directory; the trailing slash lets file names be
        // appended directly.
        return getActivity().getFilesDir().getPath() + "/cs_audio/";
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the dialog window to fill the screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.voice_recorder_dialog_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View parentView, Bundle savedInstanceState) {
        super.onViewCreated(parentView, savedInstanceState);
        this.view = parentView;
        mAQuery = new AQuery(getActivity(), view);
        recordStartStopBtn = (Button) view.findViewById(R.id.recordStartStopBtn);
        recordPauseBtn = (Button) view.findViewById(R.id.recordPauseBtn);
        recordedPlayBtn = (Button) view.findViewById(R.id.recordedPlayBtn);
        recordedStopBtn = (Button) view.findViewById(R.id.recordedStopBtn);
        cancelBtn = (ImageView) view.findViewById(R.id.cancelBtn);
        doneBtn = (Button) view.findViewById(R.id.doneBtn);
        playOptions = PLAYOPTIONS.STOP;
        recordOptions = RECORDOPTIONS.STOP;
        mChronometer = (Chronometer) view.findViewById(R.id.chronometer);
        recordStartStopBtn.setOnClickListener(this);
        recordPauseBtn.setOnClickListener(this);
        recordedPlayBtn.setOnClickListener(this);
        recordedStopBtn.setOnClickListener(this);
        // Done stays disabled until a take has been started or stopped.
        doneBtn.setEnabled(false);
        cancelBtn.setOnClickListener(this);

        doneBtn.setOnClickListener(this);
        mPlayer = new MediaPlayer();

        visualizerView1 = (RecorderVisualizerView) view.findViewById(R.id.visualizer);

        newBtn = (TextView) view.findViewById(R.id.newBtn);
        newBtn.setOnClickListener(this);
        // New is hidden until a take starts.
        newBtn.setVisibility(View.INVISIBLE);
        timeWhenStopped = 0;
        timeWhenRecordingStopped = 0;
        // Outside touches and the system back cannot dismiss the dialog; back goes through onKey
        // and the discard prompt instead.
        setCancelable(false);

        // mPlayer was created just above, and the visualizer needs its audio session id.
        initPlayerVisualizerView();

    }

    /**
     * Binds a waveform Visualizer to the current player's audio session; playRecordedFile calls
     * this again after creating each new MediaPlayer, and any earlier visualizer is released
     * first.
     */
    private void initPlayerVisualizerView() {
        mPlayerVisualizer = (PlayerVisualizerView) view.findViewById(R.id.playerVisualizer);
        if (mVisualizer != null) {
            mVisualizer.release();
        }
        mVisualizer = new Visualizer(mPlayer.getAudioSessionId());
        // getCaptureSizeRange returns [min, max], so index 1 picks the largest capture size.
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        // Waveform capture only (waveform true, FFT false) at half the maximum capture rate; each
        // buffer is passed to the player visualizer view.
        mVisualizer.setDataCaptureListener(
                new Visualizer.OnDataCaptureListener() {
                    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                                      int samplingRate) {
                        mPlayerVisualizer.updateVisualizer(bytes);
                    }

                    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                    }
                }, Visualizer.getMaxCaptureRate() / 2, true, false);

        // Hidden until playback starts.
        mPlayerVisualizer.setVisibility(View.GONE);
    }

    /**
     * Creates a new segment file and configures a recorder to write it; source comes before output
     * format and format before encoder, as MediaRecorder requires, and all of it before prepare().
     */
    private void initMediaRecorder() {

        createDirAndFile();
        // A recorder kept from a pause is released here before resuming on a new segment.
        if (mRecorder != null) {
            mRecorder.release();
        }
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setAudioSamplingRate(RECORDING_SAMPLE_RATE);
        mRecorder.setOutputFile(outPutFileName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The start/stop button acts by record state: STOP starts a new take, RECORDING stops
            // it, PAUSE finishes it without starting the recorder again.
            case R.id.recordStartStopBtn:
                if (recordOptions == RECORDOPTIONS.STOP) {
                    startRecording();
                } else if (recordOptions == RECORDOPTIONS.RECORDING) {
                    stopRecording();
                } else if (recordOptions == RECORDOPTIONS.PAUSE) {
                    stopFromPauseRecording();
                }
                break;

            case R.id.recordPauseBtn:
                if (recordOptions == RECORDOPTIONS.RECORDING) {
                    pauseRecording();
                } else if (recordOptions == RECORDOPTIONS.PAUSE) {
                    recordFromPause();
                }
                break;
            // The play button cycles STOP to PLAYING to PAUSE and back to PLAYING; resuming from
            // PAUSE continues from the same position through startFromPause.
            case R.id.recordedPlayBtn:
                if (playOptions == PLAYOPTIONS.STOP) {
                    playRecordedFile();
                } else if (playOptions == PLAYOPTIONS.PLAYING) {
                    pauseFromPlay();
                } else if (playOptions == PLAYOPTIONS.PAUSE) {
                    recordPauseBtn.setBackgroundResource(R.drawable.recorder_resume_selector);
                    startFromPause();
                }
                break;

            // Has effect only while playback is active.
            case R.id.recordedStopBtn:
                if (isPlaying) {
                    stopRecordedFile();
                }
                break;

            case R.id.cancelBtn:
                backPressed();
                break;

            case R.id.doneBtn:
                doneButtonClicked();
                break;

            // Recording or playback is halted before the prompt; only result 0 discards the take,
            // and otherwise a paused recording stays paused.
            case R.id.newBtn:
                String msg = "";
                if (isPlaying) {
                    stopRecordedFile();
                } else if (isRecording) {
                    pauseRecording();
                }
                msg = "You have an already recorded file, do you want to discard it and record new ?";
                DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, msg, new DialogOptionCallBack() {
                    @Override
                    public void passClickedPosition(int result) {
                        if (result == 0) {
                            newButtonClickPressed();
                        }
                    }
                });
                break;
        }
    }

    /**
     * While a take is open, Done sets isDismissedTrue and stops it, so attaching happens after the
     * stop and, with several segments, after the background merge; a finished take is attached at
     * once.
     */
    private void doneButtonClicked() {
        if (recordOptions == RECORDOPTIONS.RECORDING) {
            isDismissedTrue = true;
            stopRecording();
        } else if (recordOptions == RECORDOPTIONS.PAUSE) {
            isDismissedTrue = true;
            stopFromPauseRecording();
        } else {
            attachAudioToConnect();
        }
    }

    private void attachAudioToConnect() {
        File dataDir = null;
        // After a multi-segment take the merged file is chosen; otherwise the last segment written
        // holds the whole recording.
        if (isMerged) {
            dataDir = new File(getTargetFilePath());
        } else {
            dataDir = new File(outPutFileName);
        }
        // Nothing is attached, and the dialog stays open, when the file is missing or no listener
        // is set.
        if (isAudioExists(dataDir.getAbsolutePath())) {
            if (mListener != null) {
                mListener.onAttachClick(dataDir);
                dismiss();
            }
        }
    }

    /**
     * Finishes a paused take: the recorder was already stopped in pauseRecording, so it is only
     * released here, then the UI switches to playback controls and the segments are merged.
     */
    private void stopFromPauseRecording() {
        if (mRecorder != null) {
            isRecording = false;
            mRecorder.release();
            mRecorder = null;
            handler.removeCallbacks(updateVisualizer);
            mChronometer.stop();
            doneBtn.setEnabled(true);
            isRecording = false;
            recordPauseBtn.setBackgroundResource(R.drawable.recorder_pause_selector);
            recordedStopBtn
                    .setBackgroundResource(R.drawable.recorder_stop_selector);
            recordedStopBtn.setVisibility(View.VISIBLE);
            mAQuery.id(R.id.recordStartStopBtnLL).gone();
            mAQuery.id(R.id.recordPauseBtnLL).gone();
            mAQuery.id(R.id.recordedPlayBtnLL).visible();
            recordedStopBtn.setEnabled(true);
            mAQuery.id(R.id.recordedStopBtnLL).visible();
            doneBtn.setEnabled(true);
            recordOptions = RECORDOPTIONS.STOP;
            mergeFiles();
        }
    }

    /**
     * Copies the segment list into an array before handing it to the background task.
     */
    private void mergeFiles() {
        String[] tempFileNames = tempFiles.toArray(new String[tempFiles.size()]);
        // Two or more segments need merging, and isMerged is set as soon as the task starts, so
        // later play and attach use orgFile; a single segment is used as it is and is attached at
        // once when Done asked for it.
        if (tempFiles.size() > 1) {
            MergeSoundFileTask fileTask = new MergeSoundFileTask(isDismissedTrue, tempFileNames, getTargetFilePath());
            fileTask.execute();
            isMerged = true;
        } else {
            if (isDismissedTrue) {
                attachAudioToConnect();
            }
        }
    }

    /**
     * Returns the dialog to its initial state: stops any player or recorder, restores the buttons
     * and clock, clears the flags, and deletes every segment and the merged file.
     */
    private void newButtonClickPressed() {
        if (isPlaying && mPlayer != null) {
            stopRecordedFile();
        }
        if (isRecording && mRecorder != null) {
            stopRecording();
        } else if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        recordOptions = RECORDOPTIONS.STOP;
        mPlayerVisualizer.setVisibility(View.GONE);
        recordStartStopBtn
                .setBackgroundResource(R.drawable.recorder_start_large);
        mAQuery.id(R.id.recordStartStopBtnLL).visible();
        mChronometer.setText("00:00");
        mChronometer.setFormat(null);
        visualizerView1.clear();
        visualizerView1.setVisibility(View.INVISIBLE);
        mAQuery.id(R.id.recordedPlayBtnLL).gone();
        recordedStopBtn.setEnabled(false);
        mAQuery.id(R.id.recordedStopBtnLL).visible();
        mAQuery.id(R.id.recordPauseBtnLL).gone();
        soundRecorded = false;
        doneBtn.setEnabled(false);
        newBtn.setVisibility(View.INVISIBLE);
        playOptions = PLAYOPTIONS.STOP;
        recordedPlayBtn.setBackgroundResource(R.drawable.recorder_start_large_selector);
        doneBtn.setBackgroundResource(R.drawable.recorder_done_large_selector);
        isDismissedTrue = false;
        isMerged = false;

        // Emptying tempFiles matters because its size decides which file plays and whether a merge
        // runs.
        deleteAllTempAudioFiles();
        deletPreviousFile();

    }

    private Handler handler = new Handler();

    /**
     * Stops the recorder without releasing it, so the current segment file is finished;
     * initMediaRecorder on resume or stopFromPauseRecording releases it later.
     */
    private void pauseRecording() {
        if (mRecorder != null) {
            isRecording = false;
            recordOptions = RECORDOPTIONS.PAUSE;
            try {
                // stop() throws a RuntimeException when no valid audio was captured, for example
                // right after start; it is logged and the pause goes on.
                mRecorder.stop();
            } catch (RuntimeException e) {
                Logger.logException(e);
            }
            handler.removeCallbacks(updateVisualizer);
            recordPauseBtn.setBackgroundResource(R.drawable.recorder_resume_selector);
            mChronometer.stop();
            doneBtn.setEnabled(true);
            // Base minus now is minus the elapsed time: a base of 10000 and now of 17000 give
            // -7000, which resuming uses to keep the clock at 00:07.
            timeWhenRecordingStopped = mChronometer.getBase() - SystemClock.elapsedRealtime();
        }
    }

    private void recordFromPause() {
        recordOptions = RECORDOPTIONS.RECORDING;
        // startRecording opens a new recorder on a new segment file, so each resume adds one entry
        // to tempFiles.
        startRecording();
        mChronometer.setFormat(null);
        mChronometer.start();
        // startRecording has just set the base to now; adding the saved negative offset restores
        // the elapsed time, e.g. now 30000 plus -7000 gives a base of 23000, and the clock shows
        // 00:07.
        mChronometer.setBase(SystemClock.elapsedRealtime() + timeWhenRecordingStopped);
    }

    private void startFromPause() {
        mPlayer.start();
        mChronometer.start();
        // Same arithmetic as recordFromPause, using the offset saved by pauseFromPlay.
        mChronometer.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
        playOptions = PLAYOPTIONS.PLAYING;
        recordedPlayBtn.setBackgroundResource(R.drawable.recorder_pause_selector);
        mVisualizer.setEnabled(true);
    }

    private void pauseFromPlay() {
        mPlayer.pause();
        // Saves minus the elapsed play time, as pauseRecording does for recording.
        timeWhenStopped = mChronometer.getBase() - SystemClock.elapsedRealtime();
        mChronometer.stop();
        playOptions = PLAYOPTIONS.PAUSE;
        recordedPlayBtn.setBackgroundResource(R.drawable.recorder_play_selector);
        if (mVisualizer != null) {
            mVisualizer.setEnabled(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isPlaying) {
            pauseFromPlay();
        } else if (isRecording) {
            pauseRecording();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        releaseRecoder();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Stops playback, then finishes a running take or releases a recorder left from a pause.
     */
    private void releaseRecoder() {
        if (isPlaying && mPlayer != null) {
            stopRecordedFile();
        }
        if (isRecording && mRecorder != null) {
            stopRecording();
        } else if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Configures a new segment recorder, stops any playback (both use the one chronometer), then
     * prepares, starts and switches the UI to recording controls.
     */
    private void startRecording() {

        initMediaRecorder();
        soundRecorded = true;
        visualizerView1.setVisibility(View.VISIBLE);
        if (isPlaying) {
            isPlaying = false;
            mPlayer.stop();
            mPlayer.reset();
        }
        doneBtn.setEnabled(true);
        mChronometer.stop();
        try {
            mRecorder.prepare();
            mRecorder.start();
            // The polling runnable runs later on this handler's looper, after isRecording is set
            // below, so its first check sees a running recorder.
            handler.post(updateVisualizer);
            mChronometer.setFormat(null);
            mChronometer.setBase(SystemClock.elapsedRealtime());
            mChronometer.start();
            isRecording = true;
            recordStartStopBtn
                    .setBackgroundResource(R.drawable.recorder_stop_selector);
            doneBtn.setBackgroundResource(R.drawable.recorder_done_selector);
            recordPauseBtn
                    .setBackgroundResource(R.drawable.recorder_pause_selector);
            mAQuery.id(R.id.recordPauseBtnLL).visible();
            mAQuery.id(R.id.recordedStopBtnLL).gone();
            newBtn.setVisibility(View.VISIBLE);
            // Reached only after prepare and start succeed; on IOException the state and buttons
            // stay as they were.
            recordOptions = RECORDOPTIONS.RECORDING;
        } catch (IOException e) {
            Logger.logException(e);
        }
    }

    private void stopRecording() {
        if (mRecorder != null) {
            isRecording = false;
            try {
                // stop() throws a RuntimeException when no valid audio was captured; it is logged
                // and the recorder is still released.
                mRecorder.stop();
            } catch (RuntimeException e) {
                Logger.logException(e);
            }
            mRecorder.release();
            mRecorder = null;
            handler.removeCallbacks(updateVisualizer);
            mChronometer.stop();
            doneBtn.setEnabled(true);
            isRecording = false;
            recordedStopBtn
                    .setBackgroundResource(R.drawable.recorder_stop_selector);
            mAQuery.id(R.id.recordStartStopBtnLL).gone();
            mAQuery.id(R.id.recordedPlayBtnLL).visible();
            recordedStopBtn.setEnabled(true);
            mAQuery.id(R.id.recordPauseBtnLL).gone();
            mAQuery.id(R.id.recordedStopBtnLL).visible();
            doneBtn.setEnabled(true);
            recordOptions = RECORDOPTIONS.STOP;
            String[] tempFileNames = tempFiles.toArray(new String[tempFiles.size()]);
            // Merges the segments, or attaches the single one when Done caused this stop.
            mergeFiles();
        }
    }

    /**
     * Feeds the recorder's amplitude to the recording visualizer until recording stops.
     */
    Runnable updateVisualizer = new Runnable() {
        @Override
        public void run() {
            if (isRecording) {
                int x = mRecorder.getMaxAmplitude();
                // getMaxAmplitude gives the peak since the previous call, so each point covers one
                // interval; the value is doubled before drawing.
                int y = x * 2;
                visualizerView1.addAmplitude(y); // update the VisualizeView
                visualizerView1.invalidate(); // refresh the VisualizerView
                // Reposts every REPEAT_INTERVAL, 40 ms or about 25 polls a second; removeCallbacks
                // on stop or pause ends the loop.
                handler.postDelayed(this, REPEAT_INTERVAL);
            }
        }
    };

    /**
     * Runs mergeMediaFiles off the main thread with a progress dialog shown around it.
     */
    public class MergeSoundFileTask extends AsyncTask<Void, Void, Void> {

        String[] sourceFiles;
        String targetFile;
        boolean isDoneTrue;

        /**
         * isDismissedTrue is captured at creation, so whether to attach afterwards is fixed when
         * the task starts.
         */
        public MergeSoundFileTask(boolean isDismissedTrue, String[] tempFileNames, String targetFilePath) {
            sourceFiles = tempFileNames;
            targetFile = targetFilePath;
            isDoneTrue = isDismissedTrue;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Blocks the screen and disables play until orgFile is written, since play reads that
            // file when there are several segments.
            ServiceProgressDialog.showDialogNotCancelable(getActivity());
            recordedPlayBtn.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mergeMediaFiles(sourceFiles, targetFile);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ServiceProgressDialog.dismissDialog();
            recordedPlayBtn.setEnabled(true);
            // Only a merge started on the way to attaching passes the merged file to the listener
            // and closes the dialog; a plain stop just re-enables play.
            if (isDoneTrue) {
                File dataDir = new File(targetFile);
                if (isAudioExists(dataDir.getAbsolutePath())) {
                    if (mListener != null) {
                        mListener.onAttachClick(dataDir);
                        dismiss();
                    }
                }
            }
        }
    }

    /**
     * Concatenates the audio of several MP4 files with mp4parser: each source is parsed into a
     * Movie, its audio tracks are collected in source order, and one appended track is written as
     * a new MP4 at targetFile.
     */
    public static boolean mergeMediaFiles(String[] sourceFiles, String targetFile) {
        try {
            List<Track> audioTracks = new LinkedList<>();

            List<Movie> movies = new ArrayList<>();
            for (String filename : sourceFiles) {
                movies.add(MovieCreator.build(filename));
            }
            for (Movie movie : movies) {
                for (Track track : movie.getTracks()) {
                    // "soun" is the MP4 handler type of audio tracks; tracks of any other type are
                    // skipped.
                    if (track.getHandler().equals("soun")) {
                        audioTracks.add(track);
                    }
                }
            }
            Movie outputMovie = new Movie();
            if (!audioTracks.isEmpty()) {
                // AppendTrack joins tracks in list order, which follows sourceFiles, so segments
                // play in the order recorded; without any audio track the movie stays empty.
                outputMovie.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks
                        .size()])));
            }
            // The built container is written through the file channel; FileOutputStream truncates
            // any existing target first.
            Container out = new DefaultMp4Builder().build(outputMovie);
            FileOutputStream fos = new FileOutputStream(new File(targetFile));
            FileChannel fc = fos.getChannel();
            out.writeContainer(fc);
            fos.close();
            return true;
        } catch (IOException e) {
            System.out.println("Error merging media files. exception: " + e.getMessage());
            return false;
        }
    }

    /**
     * Releases the previous player and creates a new one for each play from STOP, so the
     * visualizer is rebuilt on the new audio session before being enabled.
     */
    private void playRecordedFile() {

        if (isAudioExists()) {
            if (mPlayer != null) {
                mPlayer.release();
            }
            mPlayer = new MediaPlayer();
            try {
                String targetPath = getTargetFilePath();
                // One segment means nothing was merged, so that segment plays; otherwise the
                // merged orgFile plays.
                String currentPlayFile = tempFiles.size() == 1 ? outPutFileName : targetPath;
                mPlayer.setDataSource(currentPlayFile);
                recordedPlayBtn.setPressed(true);
                try {
                    mPlayer.prepare();
                    // Must follow the new MediaPlayer, since the visualizer takes its audio
                    // session id.
                    initPlayerVisualizerView();
                    mVisualizer.setEnabled(true);
                    mPlayerVisualizer.setVisibility(View.VISIBLE);
                    visualizerView1.setVisibility(View.GONE);
                    mPlayer.start();
                    mChronometer.setFormat(null);
                    mChronometer.setBase(SystemClock.elapsedRealtime());
                    mChronometer.start();
                    mPlayer.setOnCompletionListener(mOnCompletionListener);
                    isPlaying = true;
                    playOptions = PLAYOPTIONS.PLAYING;
                } catch (IOException e) {
                    Logger.logException(e);
                }
            } catch (IOException e) {
                Logger.logException(e);
            }

        }

    }

    /**
     * Puts playback back to STOP with the clock at 00:00; the player is stopped and reset, and the
     * next play creates a new one.
     */
    private void stopRecordedFile() {
        if (isAudioExists()) {
            try {
                isPlaying = false;
                recordedPlayBtn.setPressed(false);
                mPlayer.stop();
                mPlayer.reset();
                mChronometer.stop();
                mChronometer.setFormat(null);
                mChronometer.setText("00:00");
                recordedPlayBtn
                        .setBackgroundResource(R.drawable.recorder_play_selector);
                playOptions = PLAYOPTIONS.STOP;
                mPlayerVisualizer.setEnabled(false);
                mPlayerVisualizer.setVisibility(View.GONE);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Checks the same file that playRecordedFile would open, chosen by segment count.
     */
    private boolean isAudioExists() {
        String targetPath = getTargetFilePath();
        String currentPlayFile = tempFiles.size() == 1 ? outPutFileName : targetPath;
        File dataDir = new File(currentPlayFile);
        if (dataDir.exists()) {
            return true;
        }
        return false;
    }

    private boolean isAudioExists(String absolutePath) {
        File dataDir = new File(absolutePath);
        if (dataDir.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Puts playback back to STOP at the end of the file, so the next click plays from the start.
     */
    MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

        public void onCompletion(MediaPlayer mp) {
            mp.release();
            mp.release();
            isPlaying = false;
            mChronometer.stop();
            playOptions = PLAYOPTIONS.STOP;
            recordedPlayBtn
                    .setBackgroundResource(R.drawable.recorder_start_large_selector);
            mChronometer.setFormat(null);
            mChronometer.setText("00:00");
            if (mVisualizer != null) {
                mVisualizer.setEnabled(false);
            }
        }
    };

    /**
     * Opens a new segment: makes the directory if needed, creates an empty file with a unique name
     * and adds it to tempFiles.
     */
    private void createDirAndFile() {
        // The merged file is removed because the new segment is not part of it.
        deletPreviousFile();
        File dirOne = new File(getDirectoryPath());
        if (!dirOne.exists()) {
            dirOne.mkdir();
        }

        // The millisecond timestamp gives each segment its own name; no extension is added, so the
        // format comes only from the recorder settings.
        outPutFileName = getDirectoryPath() + "temp" + System.currentTimeMillis();
        File f = new File(outPutFileName);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                Logger.logException(e);
            }
        }
        // Each started segment is listed here, and the list size drives merging and the choice of
        // file to play.
        tempFiles.add(outPutFileName);
    }

    /**
     * Removes only the merged orgFile; segment files are left alone.
     */
    private void deletPreviousFile() {
        String targetPath = getTargetFilePath();
        File file = new File(targetPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Deletes and forgets the segments only when there are at least two; a single segment is kept.
     */
    private void deleteTempAudioFiles() {
        if (tempFiles.size() > 1) {
            if (tempFiles != null && tempFiles.size() > 0) {
                for (String fileName : tempFiles) {
                    File file = new File(fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            tempFiles.clear();
        }
    }

    /**
     * Deletes each listed segment that still exists and empties the list.
     */
    private void deleteAllTempAudioFiles() {
        if (tempFiles != null && tempFiles.size() > 0) {
            for (String fileName : tempFiles) {
                File file = new File(fileName);
                if (file.exists()) {
                    file.delete();
                }
            }
            tempFiles.clear();
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                backPressed();
                return true;
            }
        }
        return false;
    }

    private void backPressed() {
        String msg = "";
        if (isPlaying) {
            stopRecordedFile();
        } else if (isRecording) {
            pauseRecording();
        }
        // soundRecorded is set when a take starts and cleared only by newButtonClickPressed, so
        // after any recording the user is asked first; only result 0 closes the dialog.
        if (soundRecorded) {
            msg = "You have an already recorded file, do you want to discard it ?";
            DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, msg, new DialogOptionCallBack() {
                @Override
                public void passClickedPosition(int result) {
                    if (result == 0) {
                        dismiss();
                    }
                }
            });
        } else {
            dismiss();
        }
    }
}
