/*
 * Unpacks numbered zip archives shipped as app assets into the external storage directory before
 * the game starts. Start reads a name template from the build configuration and either completes
 * at once or runs an AsyncTask. That task checks a saved preference on the UI thread, unpacks in
 * the background while posting percent messages to a progress dialog, then records success and
 * reports completion to the manager. On failure the dialog stays up with an error and the manager
 * is never told.
 */
package com.renverel.android.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.renmelor.download.DownloadActivityInternal;
import com.renverel.android.main.ndkActivity.NdkActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipInstallerTask extends PreLaunchManager.ILaunchTask {

    public class ZipInstaller extends AsyncTask<Void , String , Boolean>
    {
        public static final String PROGRESS_SCREEN_TITLE = "Unpacking game resources...";
        public static final String ERROR_UNPACKING_TEXT = "Check for free space on SD card !";
        public static final String ERROR_UNPACKING_TITLE = "Error unpacking files !";
        
        private String mResNameTemplate;
        String m_sPathToInstall;
        
        private boolean mbResourcesAlreadyPresent = false;
        NdkActivity m_MainActivity;
        private ProgressDialog m_ProgressDialog;

        public ZipInstaller( NdkActivity mainActivity, String pathToInstall, String pResNameTemplate)
        {
            mResNameTemplate = pResNameTemplate;
            m_MainActivity = mainActivity;
            m_sPathToInstall = pathToInstall;
        }

        /**
         * Formats the template with count 1, 2, 3 and so on, unpacking each archive in turn. The
         * first asset that fails to open ends the loop with true, so a missing first archive also
         * counts as success. Any other exception returns false.
         */
        private boolean _UnpackGameData()
        {     
        	final int bufSize = 256 * 1024;	    	
        	byte[] buf = new byte[bufSize];
        	// total number of bytes unpacked so far, over all archives
        	long progress = 0L;
        	int count = 0;
        	while (true) {
        		count++;
        		AssetManager am = m_MainActivity.getResources().getAssets();
        		try {
        			InputStream in;
        			try {
						in = am.open(String.format(mResNameTemplate, count));
					} catch ( IOException e ) { 
						// no more archives to unpack
						return true;
					}
		        	
					ZipInputStream zis = new ZipInputStream(new BufferedInputStream(in));
	        		try {
	        			ZipEntry ze;
	        			while ((ze = zis.getNextEntry()) != null) {                   
	        				// The percent compares bytes written so far with the expected total
	        				// from the download activity, capped at 100. For example, 50 MB
	        				// written of 200 MB gives 25. It is computed before the current entry
	        				// is written.
	        				long percent = (100L * progress) / DownloadActivityInternal.GAME_DATA_SIZE;
	        				if (percent > 100) {
								percent = 100;
							}
	        				publishProgress(Long.toString(percent) + "% " + ze.getName());
	        				// Entry names are joined to the install path, keeping the archive's
	        				// folder layout.
	        				File file = new File(m_sPathToInstall, ze.getName());

	        				if (ze.isDirectory())
	        				{
	        					file.mkdirs();
	        				}
	        				else
	        				{
	        					// Parent folders are created here because a file entry may come
	        					// before, or without, its directory entry.
	        					if(!file.getParentFile().exists()) {
	        						file.getParentFile().mkdirs();
	        					}
	        					// write new files to disk.
	        					BufferedInputStream bin = new BufferedInputStream(zis, bufSize);
	        					BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(file), bufSize);
	        					try {
	        						// The loop stops at the end of the current entry, since zis
	        						// returns -1 there. bin is left open because closing it would
	        						// close zis before the next getNextEntry.
	        						for( int c = bin.read( buf, 0, bufSize );
			                         c != -1;
			                         c = bin.read( buf, 0, bufSize ) ) {
	        							bout.write( buf, 0, c );
										// Counts uncompressed bytes across all archives, so the
										// percent keeps rising from one archive to the next.
										progress += c;
	        						}
	        					} finally {
	        						bout.close();
	        					}
	        				}
	        			}
	        		} finally {
						zis.close();
					}
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
	        	} catch (Exception ex) {
					// Running out of space or reading a broken archive ends the whole unpack with
					// false. onPostExecute then shows the error text.
					return false;
				}
        	}
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The flag is read in onPreExecute, which runs before this method, so a previous full
            // unpack skips all work.
            if (!mbResourcesAlreadyPresent) {
                if (!_UnpackGameData()) return false;
            
                // if we got so far, save setting that resources were unpacked
                SharedPreferences prefs = m_MainActivity.getSharedPreferences(NdkActivity.PREFS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor pref_editor = prefs.edit();
                pref_editor.putBoolean("ResourcesUnpacked", true);
                // Written only after every archive is unpacked, so an interrupted or failed run
                // unpacks everything again next time.
                pref_editor.commit();
            }
            return true;
        }

        @Override
        protected void onPostExecute( Boolean result ) {
            // On failure the dialog is neither dismissed nor reported, and it cannot be cancelled,
            // so the launch stays on the error message.
            if (result) {
                m_ProgressDialog.dismiss();
                mManager.onTaskExecutionComplete(ZipInstallerTask.this);
            }
            else
            {
                m_ProgressDialog.setTitle(ERROR_UNPACKING_TITLE);
                m_ProgressDialog.setMessage(ERROR_UNPACKING_TEXT);
            }
        }

        @Override
        protected void onPreExecute() {
            SharedPreferences prefs = m_MainActivity.getSharedPreferences(NdkActivity.PREFS_NAME, Context.MODE_PRIVATE);
            mbResourcesAlreadyPresent = prefs.getBoolean("ResourcesUnpacked", false);
            m_ProgressDialog = new ProgressDialog(m_MainActivity);
            m_ProgressDialog.setCancelable(false);
            m_ProgressDialog.setIndeterminate(true);
            m_ProgressDialog.setTitle(PROGRESS_SCREEN_TITLE);
            m_ProgressDialog.setMessage(PROGRESS_SCREEN_TITLE);
            
            // When resources are already present, the dialog is built but never shown.
            if (!mbResourcesAlreadyPresent)
                m_ProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate( String... text ) {
            m_ProgressDialog.setMessage( text[0] );
        }
    }
	NdkActivity mActivity;
	AndroidTools mTools;
    PreLaunchManager mManager;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        
    }
    
	@Override
	public void Initialize(PreLaunchManager pManager, NdkActivity activity, AndroidTools tools) {
		mActivity = activity;
		mTools = tools;
        mManager = pManager;
	}

	@Override
	public void OnDestroy() {
        
	}

	@Override
	public void OnPause() {
        
	}

	@Override
	public void OnResume() {
        
	}

	@Override
	public void Start() {
	    String sResNameTemplate = mTools.GetBuildConfigurationValue("AdditionalResources");
	    
	    // An empty template means there are no extra resources, so the task completes
	    // synchronously.
	    if (sResNameTemplate.length() == 0) {
	        mManager.onTaskExecutionComplete( this );
	        return;
	    }
	    
	    String sPathToInstall = mTools.getExternalStorageDir() + "/";

		ZipInstaller zipInstaller = new ZipInstaller(mActivity, sPathToInstall, sResNameTemplate);
	    zipInstaller.execute();
	}

}
