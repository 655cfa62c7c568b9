/*
 * Records camera video in a loop alternating between two fixed MP4 files under
 * Pictures/.LogITloop, and copies them to Pictures/LogITvideos under time-stamped names on
 * request. A bound client reaches the service through myBinder and calls initRecording once the
 * activity's preview surface exists; initRecording opens the camera, starts the preview and hands
 * off to startRecording, which builds a MediaRecorder capped at the AppStatus loop duration. When
 * the cap is hit, MyOnInfoListener stops the recorder, copies both loop files if saveFiles() was
 * called, points FilenameInUse at the other file and calls initRecording again. stopRecording
 * alone tears down recorder and camera without restarting; onDestroy performs a pending save.
 */
package brilalin.com.LogIT;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/*
 *  The RecorderService starts an MP4 recording and continues it until the
 *  system calls StopRecording().
 */

public class RecorderService extends Service {
    /**
     * Chosen in initRecording from the camera's supported preview sizes and reused by
     * startRecording as the recorded video size, so preview and recording share one resolution.
     */
    Camera.Size mPreviewSize;
	/**
	 * Created anew for every segment in startRecording and set to null by stopRecording, which
	 * uses the null to skip a second teardown.
	 */
	private MediaRecorder mMediaRecorder;
	/**
	 * Opened in initRecording for each segment; unlocked while the recorder owns it, then
	 * reconnected, stopped and released when a segment ends or fails.
	 */
	private Camera mServiceCamera;
	/**
	 * Set true only after MediaRecorder.start() succeeds, and false on every failure path and in
	 * stopRecording.
	 */
	private boolean mRecordingStatus;
	private SurfaceHolder mSurfaceHolder;
	private SurfaceView mSurfaceView;
    /**
     * Shared AppStatus singleton; its video loop duration is in seconds, a value of 0 keeps
     * onCreate and initRecording from preparing a missing output file, and the failure paths below
     * set it to 0.
     */
    AppStatus TLStatus;

	/**
	 * Flipped in MyOnInfoListener each time a segment ends; it starts true because onCreate
	 * prepares file A first.
	 */
	private boolean fileA = true;           // When true fileA was the last one recorded to
	private boolean saveFiles = false;      // When true the loop file will be saved and renamed
	
	/**
	 * Written by SaveFile just before its copy runs and read inside that copy to pick LogITVidA or
	 * LogITVidB; the initializer can use FILE_A because static fields are set before any instance
	 * exists.
	 */
	protected int fileToSave = FILE_A; // Which file is to be saved
	/**
	 * Output path of the segment being or about to be recorded; null means no file could be
	 * prepared, and initRecording then refuses to start.
	 */
	Uri FilenameInUse;

	private static int FILE_A = 1; // First LoopFile: FileName = LogITVidA.mp4
	private static int FILE_B = 2; // Second LoopFile: FileName = LogITVidB.mp4

	@Override
	public void onCreate() {
		super.onCreate();
        // The BugSense session opened here is closed in onDestroy under the same flag.
        if ( TruckLogActivity.BUGSENSE ) BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		Log.v("RecorderService", " Line 57 RecorderService:onCreate");
		mRecordingStatus = false;
        TLStatus = AppStatus.getInstance();
        String exState = Environment.getExternalStorageState();

        // An output file for A is prepared only when a loop duration is set and external storage
        // is mounted; otherwise FilenameInUse stays null and initRecording retries the
        // preparation.
        if(  (!mRecordingStatus) && (TLStatus.getVideoLoopDuration() != 0) && (Environment.MEDIA_MOUNTED.equals(exState)) ){
            FilenameInUse = getOutputMediaFileUri(FILE_A);
        }
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Clients cast this to myBinder and call getService to drive recording directly; binding
		// does not itself start a recording.
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		Log.v("RecorderService", "Line 89 RecorderService:onStartcommand");
		// START_STICKY asks the system to recreate the service if it is killed; nothing here
		// starts recording, which only begins through initRecording.
		return START_STICKY;
	}

	public void saveFiles() {
		// The flag is consumed at the next segment end in MyOnInfoListener or in onDestroy,
		// whichever runs first, and cleared there so each request saves once.
		saveFiles = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("RecorderService", "Line 102 RecorderService:onDestroy");
        if ( TruckLogActivity.BUGSENSE )    BugSenseHandler.closeSession(this);

        // The other loop file, holding the older segment, is copied first and the file in use
        // second; with fileA true that is B then A. Both copies get the same minute stamp and
        // differ only by the _A or _B suffix.
        if (saveFiles) {
			saveFiles = false;
			if (fileA) {
				SaveFile(FILE_B);
			} else {
				SaveFile(FILE_A);
			}
			if (fileA) {
				SaveFile(FILE_A);
			} else {
				SaveFile(FILE_B);
			}
		}
	}

    /* Initialize the recorder. The displaySurfaceReady is needed to know when the surface view has been created.
     * If the surface view has not been created then initRecording fails.
     */
    public boolean  initRecording(){
		Log.v("RecorderService", "Line 129 RecorderService:initRecording");
        // True means the preview started and startRecording was called; a failure inside
        // startRecording is not reflected here but only in mRecordingStatus.
        boolean myReturn = true;
        // The activity's static flag is the only check that the preview surface exists; when it is
        // false nothing is opened and false is returned.
        if (!TruckLogActivity.displaySurfaceReady) {
            Log.v("RecorderService", "Line 132 initRecording called with when displaySurfaceReady = false: Should not happen");
            TruckLogActivity.saveExceptionRecord("ShouldNotHappen at RecorderService line 133 ");
            myReturn = false;
        }

        else {
            String exState = Environment.getExternalStorageState();
            Log.v("Line 138 RecorderService", "External StorageState = " + exState);
            // Lazily prepares file A when onCreate could not, for example because storage was
            // unmounted at that time; a FilenameInUse already set by the loop is kept.
            if ( (FilenameInUse == null) && (Environment.MEDIA_MOUNTED.equals(exState)) && (TLStatus.getVideoLoopDuration() != 0) ) {
                Log.v("RecorderService", "Line 142 Preparing FileNameInUse");
                FilenameInUse = getOutputMediaFileUri(FILE_A);
            }

            if(FilenameInUse == null ) {
                Log.v("RecorderService", "Line 152 Recorder Init - Couldn't open a file to record to");
                mRecordingStatus = false;
                TruckLogActivity.saveExceptionRecord("File open failure: Should not happen at RecorderService line 154 ");
                // Zeroing the loop duration also stops the lazy preparation above on later calls,
                // so recording stays off until the duration is set again.
                TLStatus.setVideoLoopDuration(0);
                Toast.makeText(getBaseContext(), "There was a problem with opening a file to record to. " +
                        "Is your SD card ready? Try again in a couple minutes.", Toast.LENGTH_LONG).show();
                Toast.makeText(getBaseContext(), "There was a problem with opening a file to record to. " +
                        "Is your SD card ready? Try again in a couple minutes.", Toast.LENGTH_LONG).show();
                mRecordingStatus = false;
                myReturn = false;
            }
            else {

                // The surface view and holder belong to the activity and are only borrowed through
                // its static fields; they are not released here.
                mSurfaceView = TruckLogActivity.mSurfaceView;
                mSurfaceHolder = TruckLogActivity.mSurfaceHolder;

                if (mSurfaceHolder == null) Log.v("RecorderService", "Line 166 onCreate - mSurfaceHolder == NULL");
                if (mSurfaceView == null)
                    Log.v("RecorderService", "Line 167 onCreate - mSurfaceView == NULL");

                try {
                    Log.v("RecorderService", "Line 169 - Trying to open the camera");
                    // Camera.open() connects to the first back-facing camera and throws a
                    // RuntimeException when the camera cannot be connected, which lands in the
                    // catch below.
                    mServiceCamera = Camera.open();
                } catch (Exception e) {
                    TruckLogActivity.saveExceptionRecord("Error opening the Camera - " + e.toString() + " at RecorderService line 172 ");
                    e.printStackTrace();
                    mRecordingStatus = false;
                    if ( mServiceCamera != null ) mServiceCamera.release();
                    Log.v("RecorderService", "Line 172 Camera Open failed: Should not happen");
                    TLStatus.setVideoLoopDuration(0);
                    Toast.makeText(getBaseContext(), "Camera not available. You may have to reboot your phone to free up the Camera", Toast.LENGTH_LONG).show();
                    Toast.makeText(getBaseContext(), "Camera not available. You may have to reboot your phone to free up the Camera", Toast.LENGTH_LONG).show();
                    if ( mServiceCamera != null ) mServiceCamera.release();
                    return false;
                }

                try {
                    Camera.Parameters parameters = mServiceCamera.getParameters();
                    List<Camera.Size> listSize = parameters.getSupportedPreviewSizes();
                    // Takes the last entry of the supported sizes; the list order is set by the
                    // device, so the resolution used varies between phones.
                    mPreviewSize = listSize.get(listSize.size() - 1);
                    Log.v("RecorderService", "Line 188  use: width = " + mPreviewSize.width + " height = " + mPreviewSize.height);
                    parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
                    mServiceCamera.setParameters(parameters);
                    Log.v("RecorderService", "Line 192 - Setting camera parameters");
                }
                catch(Exception e){
                    TruckLogActivity.saveExceptionRecord("Failed setting camera parameters - " + e.toString() + " at RecorderService line 195 ");
                    e.printStackTrace();
                    mRecordingStatus = false;
                    Log.v("RecorderService", "Line 198 Camera Open failed: Should not happen");
                    TLStatus.setVideoLoopDuration(0);
                    Toast.makeText(getBaseContext(), "Camera not available. You may have to reboot your phone to free up the Camera", Toast.LENGTH_LONG).show();
                    Toast.makeText(getBaseContext(), "Camera not available. You may have to reboot your phone to free up the Camera", Toast.LENGTH_LONG).show();
                    if ( mServiceCamera != null ) mServiceCamera.release();
                    return false;
                }

                try {
                    // The preview is attached and started before startRecording unlocks the camera
                    // and hands it to MediaRecorder.
                    mServiceCamera.setPreviewDisplay(mSurfaceHolder);
                    Log.v("RecorderService", "Line 209  Setting preview");
                    mServiceCamera.startPreview();
                    Log.v("RecorderService", "Line 211 Preview started");
                }
                catch (IOException e){
                    Log.v("RecorderService", "initRecording: e = " + e.getMessage() );
                    TruckLogActivity.saveExceptionRecord("There was a problem starting the Camera preview -" + e.toString() + " at RecorderService line 184 ");
                    e.printStackTrace();
                    mServiceCamera.release();
                    Log.v("RecorderService", "Line 217 Camera released");
                    mRecordingStatus = false;
                    return false;
                }

            // Reached only when the file, camera, parameters and preview all succeeded.
            startRecording();
            }
		}
        return myReturn;
	}

	public void startRecording()  {
		  try {
			// unlock() must come before setCamera so the media process can use the camera; the
			// cleanup paths and stopRecording undo it with reconnect().
			mServiceCamera.unlock();
			Log.v("RecorderService", "Line 231 Camera unlocked, startRecording");
			mMediaRecorder = new MediaRecorder();
			// Listeners are attached once per recorder; MyOnInfoListener drives the loop when the
			// maximum duration is reached.
			mMediaRecorder.setOnErrorListener(new MyOnErrorListener());
			mMediaRecorder.setOnInfoListener(new MyOnInfoListener());
			mMediaRecorder.reset();
            Log.v("RecorderService", "Line 237  Media recorder reset");
		    mMediaRecorder.setCamera(mServiceCamera);
            Log.v("RecorderService", "Line 240 Camera set");
			// Sources are set before setProfile, which fixes output format and encoders, and the
			// output file follows the format, as MediaRecorder requires this order.
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		 	Log.v("RecorderService", "Line 243 Audio source set");
		    mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
			Log.v("RecorderService", "Line 245  Video source set");
			CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            mMediaRecorder.setProfile(profile);
		 	mMediaRecorder.setOutputFile(FilenameInUse.getPath());
			Log.v("RecorderService", "Line 257  Output file set");
            // Set after setProfile, this overrides the profile's frame size with the chosen
            // preview size.
            mMediaRecorder.setVideoSize(mPreviewSize.width, mPreviewSize.height);
            Log.v("RecorderService", "Line 260 Video size set");
            // For example a loop duration of 300 gives 300000 ms; when it elapses MyOnInfoListener
            // receives MAX_DURATION_REACHED and rolls to the other file.
            mMediaRecorder.setMaxDuration(TLStatus.getVideoLoopDuration() * 1000); // Duration is in milliseconds
			Log.v("RecorderService", "Line 268  -recording length set");
			mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
            Log.v("RecorderService", "Line 271 Preview set");
			mMediaRecorder.prepare();
			Log.v("RecorderService", "Line 274  MediaRecorder prepared");

            // Muting brackets only start(); the IllegalStateException path unmutes as well, since
            // start() can throw after the mute.
            muteAudio();
			mMediaRecorder.start();  // Start Recording
            Log.v("RecorderService", "Line 278  Recorder started");
            unmuteAudio();
            mRecordingStatus = true;
		} catch (IllegalStateException e) {
			// Cleanup releases the recorder, then reconnects (relocks) the camera, stops its
			// preview and releases it, so the next Camera.open can succeed.
			Log.v("RecorderService", "startRecording: IllegalState e = " + e.getMessage() );
            TruckLogActivity.saveExceptionRecord(e.toString() + " at RecorderService line 285 ");
            e.printStackTrace();
            unmuteAudio();
			mMediaRecorder.reset();
			mMediaRecorder.release();
			try {
				mServiceCamera.reconnect();
				mServiceCamera.stopPreview();
				mServiceCamera.release();
			} catch (IOException e1) {
                TruckLogActivity.saveExceptionRecord("There was a problem releasing the camera -" + e1.toString() + " at RecorderService line 294 ");
                e1.printStackTrace();
			}
			mRecordingStatus = false;
		}

		catch (IOException e) {
			// Thrown by prepare(), before any muting, so no unmute is needed; cleanup otherwise
			// matches the branch above.
			Log.v("RecorderService", "startRecording IOException. e=" +e.getMessage());
            TruckLogActivity.saveExceptionRecord(e.toString() + " at RecorderService line 301 ");
            e.printStackTrace();
			mMediaRecorder.reset();
			mMediaRecorder.release();
			try {
				mServiceCamera.reconnect();
				mServiceCamera.stopPreview();
				mServiceCamera.release();
			} catch (IOException e1) {
                TruckLogActivity.saveExceptionRecord("There was a problem releasing the camera -" + e1.toString() + " at RecorderService line 310 ");
                e1.printStackTrace();
			}
			mRecordingStatus = false;
		}

	}

	public void stopRecording() {
        Log.v("RecorderService", "stopRecording, mSurfaceView = " + TruckLogActivity.mSurfaceView.toString() );
        muteAudio();
        // Without a recorder there is nothing to tear down, and only the mute and unmute pair
        // runs.
        if (mMediaRecorder != null ) {
            Log.v("RecorderService", "Stopping Media Recorder");
            try {
                Log.v("RecorderService", "mMediaRecorder.stop()");
                // The recorder is ended with reset() and release(); a RuntimeException here is
                // recorded and the camera is still released below.
                mMediaRecorder.reset();
                mMediaRecorder.release();
            }
            catch (RuntimeException e){
                Log.v("RecorderService", "mMediaRecorder.Stop() Runtime Exception. e=" + e.getMessage() );
                TruckLogActivity.saveExceptionRecord(e.toString() + " at RecorderService line 338 ");
            }
            catch (Exception e){
                Log.v("RecorderService", "mMediaRecorder.Stop() Generic Exception. e=" + e.getMessage() );
               TruckLogActivity.saveExceptionRecord(e.toString() + " at RecorderService line 342 ");
            }

            try {
                // reconnect() takes the camera back from MediaRecorder before stopping the preview
                // and releasing it for the next initRecording.
                mServiceCamera.reconnect();
                mServiceCamera.stopPreview();
                mServiceCamera.release();
            }
            catch (IOException e){
                Log.v("RecorderService", "StopRecording IOException. e=" + e.getMessage());
                TruckLogActivity.saveExceptionRecord("There was a problem releasing the camera -" + e.toString() + " at RecorderService line 355 ");
                e.printStackTrace();
            }

            // Clearing the references makes a second stopRecording skip the teardown.
            mMediaRecorder = null;
            mServiceCamera = null;
            mRecordingStatus = false;
        }
        unmuteAudio();
	}

    	/**
    	 * setStreamMute requests stack, so every call here must be matched by one unmuteAudio call
    	 * or the streams stay muted.
    	 */
    	private void muteAudio(){
		Log.v("RecorderService", "muteAudio");
		((AudioManager)getBaseContext().getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_ALARM, true);
		((AudioManager)getBaseContext().getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_DTMF, true);
		((AudioManager)getBaseContext().getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_MUSIC, true);
		((AudioManager)getBaseContext().getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_RING, true);
		((AudioManager)getBaseContext().getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, true);
		((AudioManager)getBaseContext().getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_VOICE_CALL, true);
	}
	/**
	 * Undoes exactly the six mutes of muteAudio, stream for stream.
	 */
	private void unmuteAudio(){
		Log.v("RecorderService", "unmuteAudio");
		((AudioManager)getBaseContext().getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_ALARM, false);
		((AudioManager)getBaseContext().getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_DTMF, false);
		((AudioManager)getBaseContext().getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_MUSIC, false);
		((AudioManager)getBaseContext().getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_RING, false);
		((AudioManager)getBaseContext().getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, false);
		((AudioManager)getBaseContext().getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_VOICE_CALL, false);
	}


	/** Create a file Uri for saving an image or video; null when there is no file */
	private static Uri getOutputMediaFileUri(int fileType){
		// A null File from getOutputMediaFile passes through as a null Uri, which callers treat as
		// no file to record to.
		File mediaFile = getOutputMediaFile(fileType);
		return mediaFile == null ? null : Uri.fromFile(mediaFile);
	}

	/*
	 *  Create a File for saving TruckLog loop video. The Video Loop will be stored in the directory .LogITloop on the external storage.
	 */

	private static File getOutputMediaFile(int fileType){
		// Only the fixed names LogITVidA.mp4 and LogITVidB.mp4 are returned, so recording into a
		// file overwrites the segment stored there two loops earlier; any other fileType or a
		// failed mkdirs yields null.
		File mediaStorageDir = null ;
        try {
			// To be safe, you should check that the SDCard is mounted using Environment.getExternalStorageState() before doing this.
			mediaStorageDir = new File (Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_PICTURES), ".LogITloop" );
		} catch (Exception e) {
            TruckLogActivity.saveExceptionRecord(e.toString() + " at RecorderService line 385 ");
        }

        // Create the storage directory if it does not exist
        File mediaFile = null;
        // If the directory can't be made, null is returned, and getOutputMediaFileUri returns null
        // too.
        if ( ! mediaStorageDir.exists() && ! mediaStorageDir.mkdirs()){
	                Log.v("TruckLog", "failed to create directory");
                    TruckLogActivity.saveExceptionRecord("failed to create directory at RecorderService line 393 ");
        }

        else if(fileType == FILE_A) {
	        mediaFile = new File (mediaStorageDir.getPath() + File.separator + "LogITVidA" + ".mp4");
        } else if(fileType == FILE_B) {
	        mediaFile = new File (mediaStorageDir.getPath() + File.separator + "LogITVidB" + ".mp4");
        } else {
	            TruckLogActivity.saveExceptionRecord("failed to create media file at RecorderService line 403 ");
	        }
	    return mediaFile;
	}

	/*
	 *	The LogITVidA.mp4 or LogITVidB.mp4 file created in the LogITloop area on external storage is copied and
	 *  stored in LogITvideos directory on external storage. The source file is in Pictures/.LogITloop and the destination
	 *  file is in Pictures/LogITvideos The Name AL[dayOfYear]_[time of recording in 24 hour time]_A.mp4 or _B.mp4
	 *  The infile for the copy will be LogITVidA.mp4 or LogITVidB.mp4.
	 */

	private void SaveFile(int whichFile) {
		// Stored in a field because the anonymous thread's run() reads fileToSave rather than a
		// captured parameter.
		fileToSave = whichFile;
		Thread copyFilesThread = new Thread () {
    		@Override
    		public void run() {
			 Log.v("RecorderService", "Saving the file thread - Run");
				File infile = null;
				File outfile = null;
	
	            String exState = Environment.getExternalStorageState();
	            if (Environment.MEDIA_MOUNTED.equals(exState)) {
		            File mediaStorageDir = new File (Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_PICTURES), "LogITvideos");
		            
		            // Create the storage directory if it does not exist
		        	if ( ! mediaStorageDir.exists() && ! mediaStorageDir.mkdirs()){
		        			Log.v("TruckLog", "failed to create directory");
                            TruckLogActivity.saveExceptionRecord("failed to create directory at RecorderService line 432 ");
		        	}
		        	else {		        		
			        	// D is the day of the year and HHmm the 24-hour time, so day 36 at 14:07
			        	// gives AL36_1407_A.mp4; a later save of the same file in the same minute
			        	// overwrites it.
			        	String timeStamp = new SimpleDateFormat("D_HHmm", Locale.US).format(new Date());
			        	
			        	String infileName = null;  // File that the recorder wrote the Loop File to
			        	String outfileName = null; // File name to store the Loop File under
			        	if (fileToSave == FILE_A) {
			        		infileName = "LogITVidA" + ".mp4";
			        		outfileName = "_A" + ".mp4";
			        	} 
			        	else if(fileToSave == FILE_B) {
				            infileName = "LogITVidB" + ".mp4";
				            outfileName = "_B" + ".mp4";
			        	}
				    
	        			// The source path is rebuilt here and must match the directory and names
	        			// used by getOutputMediaFile.
	        			infile = new File (Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_PICTURES), ".LogITloop" + File.separator + infileName);
			        	outfile = new File (Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_PICTURES), "LogITvideos" + File.separator + "AL" + timeStamp + outfileName);
			        	try {
							Log.v("RecorderService", "Calling copyFiles");
								copyFiles (infile, outfile);
							} 
		        		catch (IOException e) {
						    	// Any copy failure is recorded and swallowed here, so SaveFile
						    	// does not report it to its caller.
						    	Toast.makeText(getBaseContext(), "Copy File failed", Toast.LENGTH_LONG).show();
                            TruckLogActivity.saveExceptionRecord(e.toString() + " at RecorderService line 455 ");
						    	e.printStackTrace();
							} catch (Exception e) {
                                TruckLogActivity.saveExceptionRecord(e.toString() + " at RecorderService line 456 ");
                            }
		        	}
	            }
	        }  // End public void run
    	};
    	try {
    		// run() is called directly, so the copy executes on the calling thread and SaveFile
    		// returns only after it finishes; this keeps the two back-to-back calls from
    		// overlapping on fileToSave.
    		copyFilesThread.run();
    	} catch(Exception e){
            TruckLogActivity.saveExceptionRecord(e.toString() + " at RecorderService line 477 ");
        }
    	finally{
    		// The activity flags are reset after every save attempt, whether or not the copy
    		// succeeded.
    		TruckLogActivity.mFirstTime = true;
    		TruckLogActivity.mSurfaceCreated = false;
    	}
	}
	
	private void copyFiles(File inFile, File outFile) throws IOException {

		FileChannel inChannel = null;
		FileChannel outChannel = null;
		
		try {
			// A missing file is recorded and leaves its channel null rather than aborting here.
			inChannel = new FileInputStream(inFile).getChannel();			
		} catch (FileNotFoundException e) {
            TruckLogActivity.saveExceptionRecord(e.toString() + " at RecorderService line 492 ");
            e.printStackTrace();
		} 
		try {
			outChannel = new FileOutputStream(outFile).getChannel();			
		} catch (FileNotFoundException e) {
            TruckLogActivity.saveExceptionRecord(e.toString() + " at RecorderService line 500 ");
            e.printStackTrace();
		} 
		try {
				// A missing input or output file leaves a channel null; the NullPointerException
				// is caught here, recorded and passed on as the copy's failure, so nothing is
				// scanned.
				inChannel.transferTo(0, inChannel.size(), outChannel);
		} catch(Exception e) {
            TruckLogActivity.saveExceptionRecord(e.toString() + " at RecorderService line 508 ");
            if (inChannel != null) inChannel.close();
            if (outChannel != null) outChannel.close();
            // Both channels are closed before the failure is rethrown, because the finally below
            // only guards the scan.
            throw new IOException(e);
        } 
		try {
			// The media scanner is asked to index the new copy so it appears to gallery apps; the
			// callback only logs the resulting Uri.
			MediaScannerConnection.scanFile(this, 
					new String[] { outFile.toString() }, null, 
					new MediaScannerConnection.OnScanCompletedListener() {
			public void onScanCompleted(String path, Uri uri) {
				Log.v("ExternalStorage", "Scanned " + path + ":");
				Log.v("ExternalStorage", "-> uri=" + uri);
			}
		});
        }catch(Exception e) {
            TruckLogActivity.saveExceptionRecord(e.toString() + "  MediaScannerConnection scanFile Exception at RecorderService line 613 ");
        }
		finally {
			// Closing each channel also closes the stream it was obtained from.
			if (inChannel != null) inChannel.close();
			if (outChannel != null) outChannel.close();
		}
	}

	private final class MyOnErrorListener implements MediaRecorder.OnErrorListener {
		@Override
		public void onError(MediaRecorder mr, int what, int extra) {
			Log.v("RecorderService", "MyOnErrorListener What = " + Integer.toString(what));
			// Only a died media server stops recording, and nothing here restarts it afterwards;
			// other error codes are just logged.
			if (what ==  MediaRecorder.MEDIA_ERROR_SERVER_DIED)  {
				stopRecording();
		   }
		}
	}

	private final class MyOnInfoListener implements MediaRecorder.OnInfoListener {
		@Override
		public void onInfo(MediaRecorder mr, int what, int extra) {
			Log.v("RecorderService", "MyOnInfoListener What = " + Integer.toString(what));
			// Worked case: with fileA true, segment A just ended, so a pending save copies B then
			// A, FilenameInUse becomes B, fileA turns false and initRecording records the next
			// segment into B.
			if (what ==  MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)  {
                Log.v("RecorderService", "MyOnInfoListener What = " + Integer.toString(what));
                // The recorder and camera are released before the copy and before initRecording
                // reopens the camera.
                stopRecording();

				if (saveFiles) {
					saveFiles = false;
					if (fileA) {
						SaveFile(FILE_B);
					} else {
						SaveFile(FILE_A);
					}
					if (fileA) {
						SaveFile(FILE_A);
					} else {
						SaveFile(FILE_B);
					}
				}
				if (fileA){
					FilenameInUse = getOutputMediaFileUri(FILE_B);
					fileA = false;
				} else {
					FilenameInUse = getOutputMediaFileUri(FILE_A);
					fileA = true;
				}
                initRecording();
            }
		}
	}

	/**
	 * getService is package-private, so only classes in this package can reach the service through
	 * the binder.
	 */
	public class myBinder extends Binder {
		RecorderService getService() {
			return RecorderService.this;
		}
	}

	/**
	 * One binder instance is returned to every client.
	 */
	private final IBinder mBinder = new myBinder();
}
