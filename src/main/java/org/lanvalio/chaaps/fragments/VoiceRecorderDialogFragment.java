/*
 * Records a voice note as one or more segment files, merges them into a single take, plays it back
 * and, on the send action, converts it to WAV and uploads it. Each start or resume goes through
 * startRecording, which has createDirAndFile open a fresh segment path in tempFiles, and
 * pauseRecording finalises that segment. Stopping, either directly or from pause, calls
 * mergeFiles, whose MergeSoundFileTask appends the segments' audio tracks into one file that
 * outPutFileName then names. Playback runs on a MediaPlayer with a Visualizer bound to its audio
 * session. Button handlers branch on the recordOptions and playOptions enums together with the
 * isRecording and isPlaying flags, and isDismissedTrue decides whether a finished merge is sent at
 * once.
 */
package org.lanvalio.chaaps.fragments;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.progressDialog.ServiceProgressDialog;
import org.lanvalio.chaaps.util.soundRecorderUtil.PlayerVisualizerView;
import org.lanvalio.chaaps.util.soundRecorderUtil.RecorderVisualizerView;

public class VoiceRecorderDialogFragment extends BaseFragment implements View.OnClickListener {

    private static final int RECORDING_SAMPLE_RATE = 80000;
    private MediaPlayer mPlayer;
    private MediaRecorder mRecorder;
    private ImageView mPlayImg;
    private ImageView mPauseImg;
    private ImageView mCrossImg;
    private Chronometer mPlayerChronometer;
    private LinearLayout mCustomPlayerV;
    private LinearLayout mLowerChronView;
    private PlayerVisualizerView mPlayerVisualizer;
    private Visualizer mVisualizer;
    private Button recordStartStopBtn, recordPauseBtn, recordedPlayBtn, recordedStopBtn;
    /**
     * Names the segment being recorded until mergeFiles points it at the merged take, which is
     * then played, sent and deleted through this field; it is empty before the first recording.
     */
    private String outPutFileName = "";
    private boolean isRecording;
    private boolean isPlaying;
    /**
     * In milliseconds, so the recording visualizer gets about 25 amplitude samples per second.
     */
    public static final int REPEAT_INTERVAL = 40;
    private Handler handler = new Handler();
    private RecorderVisualizerView visualizerView1;
    private View view;
    private Chronometer mChronometer;
    private PLAYOPTIONS playOptions;
    private RECORDOPTIONS recordOptions;
    /**
     * Holds the chronometer base minus the current time, saved at a pause and added back at
     * resume, so the count continues where it stopped instead of restarting.
     */
    private long timeWhenStopped;
    private long timeWhenRecordingStopped;
    /**
     * Set by startRecording and cleared by newButtonClickPressed; backPressed asks for
     * confirmation before leaving only while it is true.
     */
    private boolean soundRecorded;
    /**
     * Set by doneButtonClicked just before it stops a live or paused recording, so that the merge
     * started by the stop sends its result once it finishes.
     */
    private boolean isDismissedTrue;
    private File mAudioFile;
    /**
     * Paths of the segments recorded since the last merge or discard, in recording order; that
     * order becomes the playback order of the merged take.
     */
    private final List<String> tempFiles = new ArrayList<>();

    /**
     * State of the record controls: STOP means the next record press starts a new take, and PAUSE
     * means the recorder is stopped but the take is still open for more segments.
     */
    public enum RECORDOPTIONS {
        RECORDING, STOP, PAUSE
    }

    /**
     * State of the play button; only STOP, PAUSE and PLAYING are tested by the click handlers.
     */
    public enum PLAYOPTIONS {
        START, PAUSE, STOP, PLAYING
    }

    /**
     * Draws the live recording level: getMaxAmplitude returns the peak since the previous call,
     * and the runnable keeps rescheduling itself only while isRecording is true, so clearing that
     * flag ends the loop.
     */
    private Runnable updateVisualizer = new Runnable() {
        @Override
        public void run() {
            if (isRecording) { // if we are already recording
                // get the current amplitude
                int x = mRecorder.getMaxAmplitude();
                x = x * 2;
                visualizerView1.addAmplitude(x); // update the VisualizeView
                visualizerView1.invalidate(); // refresh the VisualizerView

                // update in 40 milliseconds
                handler.postDelayed(this, REPEAT_INTERVAL);
            }
        }
    };


    public static VoiceRecorderDialogFragment getInstance() {
        return new VoiceRecorderDialogFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private String getDirectoryPath() {
        return Util.getDirectoryPath(getAct());
    }

    @Override
    public void onStart(){
        super.onStart();
        setActionBarTitle(NONE,false);
    }

    /**
     * Releases the Visualizer and the player and nulls both fields, so later null checks such as
     * the one in pauseFromPlay skip them.
     */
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.voice_recorder_d_layout, container, false);
    }

    /**
     * Sets both state enums to STOP and creates a first MediaPlayer, because
     * initPlayerVisualizerView needs a player's audio session id to attach to.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        recordStartStopBtn = (Button) view.findViewById(R.id.recordStartStopBtn);
        recordPauseBtn = (Button) view.findViewById(R.id.recordPauseBtn);
        recordedPlayBtn = (Button) view.findViewById(R.id.recordedPlayBtn);
        recordedStopBtn = (Button) view.findViewById(R.id.recordedStopBtn);
        mCrossImg = (ImageView) view.findViewById(R.id.img_player_cross);
        mCrossImg.setOnClickListener(this);
        mPlayImg = (ImageView) view.findViewById(R.id.play);
        mPlayImg.setOnClickListener(this);
        mPauseImg = (ImageView) view.findViewById(R.id.pause);
        mPauseImg.setOnClickListener(this);
        mCustomPlayerV = (LinearLayout) view.findViewById(R.id.ll_player);
        mLowerChronView = (LinearLayout) view.findViewById(R.id.ll_lower_chronometer);
        playOptions = PLAYOPTIONS.STOP;
        recordOptions = RECORDOPTIONS.STOP;
        mChronometer = (Chronometer) view.findViewById(R.id.chronometer);
        mPlayerChronometer = (Chronometer) view.findViewById(R.id.chronometer_player);
        recordStartStopBtn.setOnClickListener(this);
        recordPauseBtn.setOnClickListener(this);
        recordedPlayBtn.setOnClickListener(this);
        recordedStopBtn.setOnClickListener(this);
        mPlayer = new MediaPlayer();
        visualizerView1 = (RecorderVisualizerView) view.findViewById(R.id.visualizer);
        timeWhenStopped = 0;
        timeWhenRecordingStopped = 0;
        initPlayerVisualizerView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.send_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The send action routes through doneButtonClicked, which finishes any open recording
        // before sending.
        if (item.getItemId() == R.id.action_send) {
            doneButtonClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Refuses an empty file name, returns early when hasInternetIssue reports a problem, then
     * converts the file to WAV in the background and uploads the result. The progress hud is
     * dismissed in every callback path, but the dialog closes and the recorded flag is stored only
     * after a successful upload.
     */
    private void onFileReceivedFromRecorder(final File file) {

        if (!TextUtils.isTextValid(outPutFileName)) {
            showToast("Voice recording cannot be empty");
            return;
        }

        if (hasInternetIssue()) return;

        ServiceProgressDialog.showProgressHud(getAct());

        AndroidAudioConverter.with(getAct())
                .setFile(file)
                .setFormat(AudioFormat.WAV)
                .setCallback(new IConvertCallback() {
                    @Override
                    public void onSuccess(File convertedFile) {
                        // The source file is deleted as soon as the WAV copy exists, before the
                        // upload result is known.
                        file.delete();
                        Util.getInstance().uploadAndSendFile(getAct(), convertedFile, false, isUploaded -> {
                            if (isUploaded) {
                                DocToMeApplication.prefs.setAudioRecorded(true);
                                dismissDialog();
                            }
                            ServiceProgressDialog.dismissProgressHud();
                        });
                    }

                    @Override
                    public void onFailure(Exception error) {
                        Logger.logException(error);
                        ServiceProgressDialog.dismissProgressHud();
                    }
                })
                .convert();

    }

    /**
     * Replaces any earlier Visualizer with one attached to the current mPlayer's session. It must
     * run again each time mPlayer is replaced, because a new player has a different session id. It
     * captures waveform data only, at half the maximum capture rate, and keeps the view hidden
     * until playback shows it.
     */
    private void initPlayerVisualizerView() {
        mPlayerVisualizer = (PlayerVisualizerView) view.findViewById(R.id.playerVisualizer);
        if (mVisualizer != null) {
            mVisualizer.release();
        }
        mVisualizer = new Visualizer(mPlayer.getAudioSessionId());
        // Index 1 of the range is the largest capture size allowed, giving the waveform view the
        // most samples per frame.
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                              int samplingRate) {
                mPlayerVisualizer.updateVisualizer(bytes);
            }

            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        mPlayerVisualizer.setVisibility(View.GONE);
    }


    /**
     * createDirAndFile runs first so outPutFileName already names a fresh segment when
     * setOutputFile is called. The setters follow the order MediaRecorder requires: source, output
     * format, encoder, then output file. prepare and start are left to startRecording.
     */
    private void initMediaRecorder() {
        createDirAndFile();
        if (mRecorder != null) {
            mRecorder.release();
        }
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        // A 3GPP container holding AAC is ISO media that MovieCreator can parse when the segments
        // are merged.
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setAudioChannels(1);
        mRecorder.setOutputFile(outPutFileName);
    }

    /**
     * Each button's action depends on the current state enum; the record button, for example,
     * starts from STOP, stops and merges from RECORDING, and releases and merges from PAUSE.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The cross discards the take: it halts playback or pauses recording, then
            // newButtonClickPressed resets the controls and deletes the files.
            case R.id.img_player_cross:
                if (isPlaying) {
                    stopRecordedFile();
                } else if (isRecording) {
                    pauseRecording();
                }
                newButtonClickPressed();
                mCustomPlayerV.setVisibility(View.GONE);
                break;
            case R.id.pause:
                mPlayImg.setVisibility(View.VISIBLE);
                mPauseImg.setVisibility(View.GONE);
                if (isPlaying) {
                    stopRecordedFile();
                }
                break;
            // The play icon cycles through playOptions: STOP starts a new playback, PLAYING pauses
            // it and PAUSE resumes it.
            case R.id.play:
                mPlayImg.setVisibility(View.GONE);
                mPauseImg.setVisibility(View.VISIBLE);
                mLowerChronView.setVisibility(View.INVISIBLE);
                if (playOptions == PLAYOPTIONS.STOP) {
                    playRecordedFile();
                } else if (playOptions == PLAYOPTIONS.PLAYING) {
                    pauseFromPlay();
                } else if (playOptions == PLAYOPTIONS.PAUSE) {
                    recordPauseBtn.setBackgroundResource(R.drawable.recorder_resume_selector);
                    startFromPause();
                }
                break;

            case R.id.recordPauseBtn:
                if (recordOptions == RECORDOPTIONS.RECORDING) {
                    pauseRecording();
                } else if (recordOptions == RECORDOPTIONS.PAUSE) {
                    recordFromPause();
                }
                break;

            case R.id.recordStartStopBtn:
                if (recordOptions == RECORDOPTIONS.STOP) {
                    startRecording();
                } else if (recordOptions == RECORDOPTIONS.RECORDING) {
                    stopRecording();
                } else if (recordOptions == RECORDOPTIONS.PAUSE) {
                    stopFromPauseRecording();
                }
        }
    }


    /**
     * If a recording is live or paused, it flags isDismissedTrue and stops it, so the merge task
     * sends the take once it finishes. Otherwise outPutFileName already names a finished take and
     * is sent straight away.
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

    /**
     * Sends the take only when its file exists on disk; otherwise the send action does nothing.
     */
    private void attachAudioToConnect() {

        File outputAudioFile = new File(outPutFileName);
        if (isAudioExists(outputAudioFile.getAbsolutePath())) {
            mAudioFile = outputAudioFile;
            onFileReceivedFromRecorder(mAudioFile);
        }
    }

    /**
     * pauseRecording already called stop on this recorder, so only release is needed here before
     * the controls switch to playback and the segments are merged.
     */
    private void stopFromPauseRecording() {
        if (null != mRecorder) {
            isRecording = false;
            mRecorder.release();
            mRecorder = null;
            mChronometer.stop();
            isRecording = false;
            recordPauseBtn.setBackgroundResource(R.drawable.recorder_pause_selector);
            recordedStopBtn.setBackgroundResource(R.drawable.recorder_stop_selector);
            recordStartStopBtn.setVisibility(View.GONE);
            recordedPlayBtn.setVisibility(View.VISIBLE);
            recordedStopBtn.setVisibility(View.VISIBLE);
            recordPauseBtn.setVisibility(View.GONE);
            recordOptions = RECORDOPTIONS.STOP;
            mergeFiles();
        }
    }

    /**
     * Halts any playback or recording, returns every control to its initial state and deletes all
     * segment and take files, leaving nothing of the discarded take behind.
     */
    private void newButtonClickPressed() {

        if (isPlaying && null != mPlayer) {
            stopRecordedFile();
        }
        if (isRecording && null != mRecorder) {
            stopRecording();
        }
        recordOptions = RECORDOPTIONS.STOP;
        mPlayerVisualizer.setVisibility(View.GONE);
        recordStartStopBtn.setBackgroundResource(R.drawable.ic_mic_normal);
        recordStartStopBtn.setVisibility(View.VISIBLE);
        mChronometer.setText("00:00");
        mChronometer.setFormat(null);
        goneViews(recordedPlayBtn, recordedStopBtn, recordPauseBtn);
        soundRecorded = false;
        playOptions = PLAYOPTIONS.STOP;
        recordedPlayBtn.setBackgroundResource(R.drawable.recorder_start_large_selector);
        isDismissedTrue = false;
        // Removes the file named by outPutFileName and any segments not yet merged.
        deleteAllTempAudioFiles();
    }

    /**
     * stop finalises the current segment file, and the recorder is kept so that
     * stopFromPauseRecording can release it. MediaRecorder.stop throws a RuntimeException when no
     * valid audio was captured, for example after a very short segment; this is logged and the
     * pause still goes ahead.
     */
    private void pauseRecording() {
        if (null != mRecorder) {
            isRecording = false;
            recordOptions = RECORDOPTIONS.PAUSE;
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                Logger.logException(e);
            }
            recordPauseBtn.setBackgroundResource(R.drawable.recorder_resume_selector);
            mChronometer.stop();
            // For example, a recording started with base 1000 and paused at 6000 stores -5000,
            // meaning five seconds are already counted.
            timeWhenRecordingStopped = mChronometer.getBase() - SystemClock.elapsedRealtime();

        }
    }

    /**
     * Resuming records a new segment. startRecording resets the chronometer base to now, so the
     * base is set again afterwards from the saved offset; with -5000 and a resume at 9000 the base
     * becomes 4000 and the display shows five seconds.
     */
    private void recordFromPause() {
        recordOptions = RECORDOPTIONS.RECORDING;
        startRecording();
        mChronometer.setFormat(null);
        mChronometer.start();
        mChronometer.setBase(SystemClock.elapsedRealtime() + timeWhenRecordingStopped);
    }

    /**
     * Resumes the same player where it paused and restores the chronometer from timeWhenStopped,
     * the same offset method used for recording.
     */
    private void startFromPause() {
        mPlayer.start();
        mPlayerChronometer.start();
        mPlayerChronometer.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
        playOptions = PLAYOPTIONS.PLAYING;
        recordedPlayBtn.setBackgroundResource(R.drawable.recorder_pause_selector);
        mVisualizer.setEnabled(true);
    }

    /**
     * The offset is read before the chronometer stops so that it matches the moment the player
     * paused.
     */
    private void pauseFromPlay() {
        mPlayer.pause();
        timeWhenStopped = mPlayerChronometer.getBase() - SystemClock.elapsedRealtime();
        mPlayerChronometer.stop();
        playOptions = PLAYOPTIONS.PAUSE;
        recordedPlayBtn.setBackgroundResource(R.drawable.recorder_play_selector);
        if (mVisualizer != null) {
            mVisualizer.setEnabled(false);
        }
    }

    /**
     * Leaving the foreground pauses playback or recording, so a recording continues later as a new
     * segment rather than running in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isPlaying) {
            pauseFromPlay();
        } else if (isRecording) {
            pauseRecording();
        }
    }

    private void releaseRecoder() {
        if (isPlaying && null != mPlayer) {
            stopRecordedFile();
        }
        if (isRecording && null != mRecorder) {
            stopRecording();
        } else if (null != mRecorder) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Each call records a new segment. Any playback is stopped first so player and recorder are
     * not both active. If prepare or start throws, the exception is logged and the flags and
     * buttons set inside the try stay as they were, although the segment path is already in
     * tempFiles.
     */
    private void startRecording() {
        initMediaRecorder();
        soundRecorded = true;
        if (isPlaying) {
            isPlaying = false;
            mPlayer.stop();
            mPlayer.reset();
        }
        mChronometer.stop();
        try {
            mRecorder.prepare();
            mRecorder.start();
            mLowerChronView.setVisibility(View.VISIBLE);
            mCustomPlayerV.setVisibility(View.GONE);
            mChronometer.setFormat(null);
            mChronometer.setBase(SystemClock.elapsedRealtime());
            mChronometer.start();
            isRecording = true;

            recordStartStopBtn.setBackgroundResource(R.drawable.ic_recording_in_progress);
            recordPauseBtn.setBackgroundResource(R.drawable.recorder_pause_selector);
            recordPauseBtn.setVisibility(View.VISIBLE);
            recordOptions = RECORDOPTIONS.RECORDING;

        } catch (IOException e) {
            Logger.logException(e);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Finalises and releases the recorder, switches the controls to the playback layout and merges
     * all segments of the take. A stop failure is logged and the merge still runs.
     */
    private void stopRecording() {
        if (null != mRecorder) {
            isRecording = false;
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                Logger.logException(e);
            }
            mRecorder.release();
            mRecorder = null;
            mChronometer.stop();
            isRecording = false;
            recordStartStopBtn.setBackgroundResource(R.drawable.ic_mic_normal);
            mLowerChronView.setVisibility(View.INVISIBLE);
            showViews(recordStartStopBtn, mCustomPlayerV, recordedPlayBtn, recordedStopBtn);
            recordPauseBtn.setVisibility(View.GONE);
            recordOptions = RECORDOPTIONS.STOP;
            mergeFiles();
        }

    }

    /**
     * Merges the take's segments (one per start or resume) into a new file, which outPutFileName
     * then names for playing and sending.
     */
    private void mergeFiles() {
        // Takes a snapshot of the list and clears it, so a recording started while the merge runs
        // gets a fresh list.
        String[] segments = tempFiles.toArray(new String[0]);
        tempFiles.clear();
        // The merged take gets its own timestamped name, separate from the segments that the task
        // deletes.
        outPutFileName = getDirectoryPath() + File.separator + "voice." + System.currentTimeMillis();
        // isDismissedTrue is copied now, so only its value at the moment of stopping decides
        // whether the task sends the result.
        new MergeSoundFileTask(isDismissedTrue, segments, outPutFileName).execute();
    }

    /**
     * Merges the recorded segment files into targetFile in the background and deletes them;
     * isDoneTrue decides whether the result becomes mAudioFile and is sent.
     */
    public class MergeSoundFileTask extends AsyncTask<Void, Void, Void> {

        String[] sourceFiles;
        String targetFile;
        boolean isDoneTrue;

        MergeSoundFileTask(boolean isDoneTrue, String[] sourceFiles, String targetFile) {
            this.sourceFiles = sourceFiles;
            this.targetFile = targetFile;
            this.isDoneTrue = isDoneTrue;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog that cannot be cancelled and a disabled play button keep the user from
            // playing or changing the take while the merged file is being written.
            ServiceProgressDialog.showDialogNotCancelable(getActivity());
            recordedPlayBtn.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The segments are deleted after the merge attempt even if it fails, since
            // mergeMediaFiles catches IOException itself.
            mergeMediaFiles(sourceFiles, targetFile);
            for (String source : sourceFiles) {
                new File(source).delete();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ServiceProgressDialog.dismissDialog();
            recordedPlayBtn.setEnabled(true);
            // The merged file becomes the attachment, and is sent, only if the merge actually
            // wrote it.
            if (isDoneTrue) {
                // Sends the merged file only if it actually exists on disk after the merge.
                String fileName = targetFile;
                File outputAudioFile = new File(fileName);
                if (isAudioExists(outputAudioFile.getAbsolutePath())) {
                    mAudioFile = outputAudioFile;
                    onFileReceivedFromRecorder(mAudioFile);
                }
            }

        }
    }

    /**
     * Parses each segment as an ISO media file, keeps only its audio tracks and joins them end to
     * end with AppendTrack in array order. For example, segments of 2 s, 3 s and 1 s become one 6
     * s track. The movie is then written as MP4 to targetFile. If no audio track is found, a movie
     * with no tracks is still written, and an IOException is only printed.
     */
    private static void mergeMediaFiles(String[] sourceFiles, String targetFile) {
        try {
            List<Movie> listMovies = new ArrayList<>();
            for (String filename : sourceFiles) {
                listMovies.add(MovieCreator.build(filename));
            }

            List<Track> listTracks = new LinkedList<>();
            Iterator<Movie> iterator = listMovies.iterator();
            while (iterator.hasNext()) {
                for (Track track : iterator.next().getTracks()) {
                    // "soun" is the ISO base media handler type that marks an audio track.
                    if (track.getHandler().equals("soun")) {
                        listTracks.add(track);
                    }
                }
            }
            Movie outputMovie = new Movie();
            if (!listTracks.isEmpty()) {
                outputMovie.addTrack(new AppendTrack(listTracks.toArray(new Track[listTracks.size()])));
            }
            Container container = new DefaultMp4Builder().build(outputMovie);
            FileOutputStream fos = new FileOutputStream(new File(targetFile));
            container.writeContainer(fos.getChannel());
            fos.close();
        } catch (IOException e) {
            System.out.println("Error merging media files. exception: " + e.getMessage());
        }
    }

    /**
     * Works only when the take's file exists. It builds a new player each time and rebinds the
     * Visualizer to the new session, because the previous player may have been released when
     * playback finished. The chronometer counts from zero and playback state is set only after
     * prepare and start succeed.
     */
    private void playRecordedFile() {

        if (isAudioExists()) {
            if (mPlayer != null) {
                mPlayer.release();
            }
            mPlayer = new MediaPlayer();
            try {
                mPlayer.setDataSource(outPutFileName);
                recordedPlayBtn.setPressed(true);
                mPlayer.prepare();
                initPlayerVisualizerView();
                mVisualizer.setEnabled(true);
                mPlayerVisualizer.setVisibility(View.VISIBLE);
                visualizerView1.setVisibility(View.GONE);
                mPlayer.start();
                mPlayerChronometer.setFormat(null);
                mPlayerChronometer.setBase(SystemClock.elapsedRealtime());
                mPlayerChronometer.start();
                mPlayer.setOnCompletionListener(mOnCompletionListener);
                isPlaying = true;
                playOptions = PLAYOPTIONS.PLAYING;
            } catch (IOException e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Resets the play controls and chronometer to STOP, so the next play press goes through
     * playRecordedFile and builds a fresh player.
     */
    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
            mp.release();
            isPlaying = false;
            mPlayerChronometer.stop();
            mPauseImg.setVisibility(View.GONE);
            mPlayImg.setVisibility(View.VISIBLE);
            playOptions = PLAYOPTIONS.STOP;
            recordedPlayBtn.setBackgroundResource(R.drawable.recorder_start_large_selector);
            mPlayerChronometer.setFormat(null);
            mPlayerChronometer.setText("00:00");
            if (mVisualizer != null) {
                mVisualizer.setEnabled(false);
            }
        }
    };

    /**
     * Acts only when the take's file exists. stop and reset return the player to its idle state
     * without releasing it, and any exception, for example from stopping a player that is not
     * started, is logged.
     */
    private void stopRecordedFile() {
        if (isAudioExists()) {
            try {
                isPlaying = false;
                recordedPlayBtn.setPressed(false);
                mPlayer.stop();
                mPlayer.reset();
                mPlayerChronometer.stop();
                mPlayerChronometer.setFormat(null);
                mPlayerChronometer.setText("00:00");
                recordedPlayBtn.setBackgroundResource(R.drawable.recorder_play_selector);
                playOptions = PLAYOPTIONS.STOP;
                mPlayerVisualizer.setEnabled(false);
                mPlayerVisualizer.setVisibility(View.GONE);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Checks the file named by outPutFileName, which is the current segment or the merged take
     * depending on the stage.
     */
    private boolean isAudioExists() {
        boolean flag;
        File file = new File(outPutFileName);
        if (file.exists()) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Same check as above, but for a path given by the caller.
     */
    private boolean isAudioExists(String audioPath) {
        boolean flag;
        File file = new File(audioPath);
        if (file.exists()) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }


    /**
     * Creates the recordings directory if needed, registers a new segment path and creates the
     * file empty before the recorder writes to it. mkdir creates only the last directory level.
     */
    private void createDirAndFile() {
        File customToWork = new File(getDirectoryPath());
        if (!customToWork.exists()) {
            customToWork.mkdir();
        }
        // The millisecond suffix gives each start or resume its own file, a segment of the take,
        // and outPutFileName names the latest one until mergeFiles names the merged take.
        outPutFileName = getDirectoryPath() + File.separator + "temp." + System.currentTimeMillis();
        tempFiles.add(outPutFileName);
        File outPutFile = new File(outPutFileName);
        if (!outPutFile.exists()) {
            try {
                outPutFile.createNewFile();
            } catch (IOException e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * The back press goes through backPressed so that a recorded take is not lost without
     * confirmation.
     */
    @Override
    public void onCustomBackPress() {
        backPressed();
    }


    /**
     * Halts playback or pauses recording first, so nothing keeps running behind the confirmation
     * dialog. It then dismisses only after the user accepts, or at once if nothing was recorded.
     */
    private void backPressed() {
        if (isPlaying) {
          stopRecordedFile();
        } else if (isRecording) {
            pauseRecording();
        }
        if(soundRecorded){
            DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM,"You have an already recorded file, do you want to discard it ?", isAccept -> {
                if (DialogUtil.isAccept(isAccept)) {
                    dismissDialog();
                }
            });
        }else {
            dismissDialog();
        }
    }

    /**
     * Calls the base class back handling directly, skipping this class's override and so its
     * confirmation step.
     */
    public void dismissDialog() {
        super.onCustomBackPress();
    }

    /**
     * Deletes every unmerged segment, then the file outPutFileName currently names, whether that
     * is a segment or the merged take.
     */
    private void deleteAllTempAudioFiles() {
        for (String segment : tempFiles) {
            new File(segment).delete();
        }
        tempFiles.clear();
        File outputFile = new File(outPutFileName);
        if (outputFile.exists()) {
            outputFile.delete();
        }
    }

    /**
     * Callback type that receives the recorded output file when it is attached.
     */
    public interface VoiceRecorderDialogOnClickListener {

        public void onAttachClick(File outPutFile);
    }
}
