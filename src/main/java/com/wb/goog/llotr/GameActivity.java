/*
 * Checks whether the expansion (OBB) files are on the device and then runs in one of two modes: a
 * download screen driven by the expansion downloader library, or the GL game view with native code
 * given its paths, assets, command line and device strings. onCreate picks the mode and records it
 * in m_downloadUIInitialised. The lifecycle methods check that flag so they touch mGLView only
 * when it was created. In download mode the service reports back through onServiceConnected,
 * onDownloadProgress and onDownloadStateChanged. On completion the activity recreates itself, so
 * onCreate runs the file check again. Static fields expose the activity, its application context
 * and the service helpers to other code, and onDestroy ends the whole process unless the activity
 * is being recreated.
 */
package com.wb.goog.llotr;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.provider.Settings;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.kontagent.Kontagent;
import com.synotra.LEGOgame.ExpansionFile;
import com.synotra.LEGOgame.Fusion;
import com.synotra.LEGOgame.GPlusLogin;
import com.synotra.LEGOgame.GameFlurry;
import com.synotra.LEGOgame.GameGLSurfaceView;
import com.synotra.LEGOgame.GameIAP;
import com.synotra.LEGOgame.GameKontagent;
import com.synotra.LEGOgame.SampleDownloaderService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * SurfaceHolder.Callback is implemented only to log surface events; IDownloaderClient lets the
 * downloader service's stub call back into this activity with connection, progress and state
 * updates.
 */
public class GameActivity extends Activity implements SurfaceHolder.Callback, IDownloaderClient {

    private static String TAG = "GameActivity";
    private static final String HTTP = "http://";
    private static final String HTTPS = "https://";
    /**
     * Request code given to the Play services error dialog; whatever that dialog returns arrives
     * in onActivityResult with this code.
     */
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 0;

    // This is the GL surface view which renders all our graphics.
    private GLSurfaceView mGLView;
    /**
     * Video surface created in onCreate's game branch by the video player; on API 19+ its system
     * UI is hidden with the same immersive flags as the GL view.
     */
    private TextureView mVideoTextureView;

    private ProgressBar m_PB;
    private TextView m_StatusText;
    private TextView m_ProgressFraction;
    private TextView m_ProgressPercent;
    private TextView m_AverageSpeed;
    private TextView m_TimeRemaining;
    private View m_Dashboard;
    private View m_CellMessage;
    private Button m_PauseButton;
    private Button m_WiFiSettingsButton;
    /**
     * Mirrors the pause button label: true means the button shows "resume", and the click handler
     * reads it to choose between continue and pause.
     */
    private boolean m_StatePaused;
    /**
     * Last downloader state written to the status text; starts at 0 and is compared in SetState so
     * the text is only reset on a real change.
     */
    private int m_State;

    /**
     * Null until onServiceConnected builds the proxy; the pause button ignores clicks until then.
     */
    private IDownloaderService m_remoteService;
    /**
     * Created only when onCreate actually started the download service; onStart and onStop connect
     * and disconnect it only when it is non-null.
     */
    private IStub m_downloaderClientStub;
    private SurfaceHolder m_surfaceHolder;
    private SurfaceView m_surfaceView;

    /**
     * True when onCreate showed the download screen instead of the game; onResume, onPause and
     * onWindowFocusChanged skip every mGLView call while it is true, because mGLView is never
     * created in that mode.
     */
    private boolean m_downloadUIInitialised;

    /**
     * Handle of the process launched by startGdbServer; onDestroy destroys it if it is still set.
     */
    Process _gdbProcess;

    public static GPlusLogin mGameGPS;
    /**
     * These three helpers are assigned in onCreate's game branch only, so they stay null while the
     * download screen is shown.
     */
    public static GameFlurry mGameFlurry;
    public static GameKontagent mGameKontagent;
    public static GameIAP mGameIAP;
    
    // references to the device's alarm manager and the pending Intent that we
	// want it to launch
    private AlarmManager m_alarmManager;
	private int m_restartOnCrash;
	private PendingIntent m_restartOnCrashPendingIntent;
	private Intent m_restartOnCrashIntent;
    /**
     * Assigned late in onCreate's game branch, just before FlurryAgent.init receives it; it stays
     * null in download mode.
     */
    public static Activity sActivity;
    /**
     * Application context set early in onCreate for both modes; the static openBrowser starts its
     * activity through it, so it must not run before onCreate.
     */
    private static Context sContext;
    
	/**
	 * Static connectivity cache shared by all instances, rewritten on each hasNetworkConnection
	 * call through updateConnectedFlags.
	 */
	private static boolean wifiConnected = false;
	private static boolean mobileConnected = false;
 
    static {
        // Loads the native library when the class is initialised, before onCreate makes any Fusion
        // native call.
        System.loadLibrary("LEGO_LOTR");
    }
 
    /**
     * Starts a debugger server as a child process and keeps its handle in _gdbProcess; a launch
     * failure is only logged and leaves the handle null.
     */
    private void startGdbServer() {
        _gdbProcess = null;
        try {
            // The binary is taken from the lib folder next to the files directory, listens on TCP
            // port 5039 and attaches to this app's own pid; redirectErrorStream merges its stderr
            // into stdout.
            _gdbProcess = new ProcessBuilder()
            		.command(this.getFilesDir().getParent()+"/lib/gdbserver", "tcp:5039", "--attach", ""+android.os.Process.myPid())
                    .redirectErrorStream(true).start();
            Log.i(TAG, "Starting GdbServer:"+_gdbProcess);
        } catch (IOException e) {
            Log.e(TAG, "IOException failed to start gdbserver");
        }
    }
  
  /**
   * Walks the APK's assets from the given path and registers every entry that opens as a file
   * descriptor with native code, as the APK path plus offset and length. Entries that fail to open
   * are listed again as directories by a recursive call; the empty string starts at the assets
   * root.
   */
  private void addAssetDirectoryContents_Recursive(Context ctx, AssetManager assetMan, String assetFileDirectory)
  {
  	// Skip folders that are not added as APK entries
  	if(assetFileDirectory.equals(".svn"))
  	{
  		Log.d("APK Asset Grab", " Ignoring .svn folder");
  	}
  	else if(assetFileDirectory.equals("webkit"))
  	{
  		Log.d("APK Asset Grab", " Ignoring webkit folder");
  	}
  	else if(assetFileDirectory.equals("images"))
  	{
  		Log.d("APK Asset Grab", " Ignoring images folder");
  	}
  	else if(assetFileDirectory.equals("sounds"))
  	{
  		Log.d("APK Asset Grab", " Ignoring sounds folder");
  	}
  	else
  	{

      try 
      	{
      	// Assets was fetched from APK, but is a file or directory?
          // There's no file/dir flag set on the AssetFD so we can't be sure...
         	String[] assetFilenameList = assetMan.list(assetFileDirectory);
  			Log.d("APK Asset Grab", "Asset files from " + assetFileDirectory);
  			Log.d("APK Asset Grab", "=================================");
        	// ...so we attempt to open each entry as a file; if that fails it is a directory
          for(String assetFilename : assetFilenameList)
          {
          	String assFilePath;
          	// An empty directory means the root, so no separator is added: "" with "data.bin"
          	// gives "data.bin", while "levels" with "a.bin" gives "levels/a.bin".
          	if(assetFileDirectory.length() > 0)
            	{
        				assFilePath = assetFileDirectory + File.separatorChar + assetFilename;
              }
            else
              {
              assFilePath = assetFilename;
              }
            
        		// Grab the package info so we can add the APK+offset to the JNI code's asset manager
  		 		Log.d("APK Asset Grab", "Opening asset: " + assFilePath);
	        try {
	    					Log.d("APK Asset Grab", "Attempting to add: " + assFilePath);
	    					
			    	    // Any entry that can't be opened as a descriptor, directories included,
			    	    // throws here and goes to the catch below, which lists it as a directory.
			    	    AssetFileDescriptor assetFd = assetMan.openFd(assFilePath);
			    	     	    	
			    	    long startOffset = assetFd.getStartOffset();
			       
			            ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0);
			            Log.d("APK Asset Grab", "Asset added: " + assetFd.toString());
			            // Native code gets the APK file path, the asset's path, its byte length
			            // and its start offset inside the APK, so it can read the bytes straight
			            // from the APK file.
			            Fusion.addAPKEntry(appInfo.sourceDir, assFilePath, assetFd.getLength(), startOffset);

			    	    assetFd.close();
	            }
            catch(Exception e)
            {
	          		Log.d("APK Asset Grab", "recursing " + assFilePath); 	                     	
              addAssetDirectoryContents_Recursive(ctx, assetMan, assFilePath);
            }  	
           }
      	}
      catch (IOException e) {
	      // Only a failed list() for this path ends up here; each recursive call has its own try,
	      // so a failure deep in the tree does not stop the caller's remaining entries.
	      Log.d("APK Asset Grab","Exception: " + e); 
	    }
    }
  }
      
  /**
    * Opens the Xml file describing OBB parameters, falling back to built-in defaults.
    */

  private InputStreamReader openObbInfo() 
    {
      try
      {
      // Fallback document used when the asset is missing; its element names and values are passed
      // through unchanged by parseObbInfo.
      String defaultInfo = "<?xml version=\"1.0\"?><obb_info>  <a value=\"1000\"/>  <b value=\"1\"/>  <c value=\"1000\"/>  <d value=\"0\"/>  <e value=\"\"/>  <f value=\"0\"/>  <g value=\"0\"/></obb_info>";
      // The fallback stream is built before trying the asset so it is ready for the inner catch;
      // an encoding failure here goes to the outer catch and returns null.
      InputStream defaultInputStream = new ByteArrayInputStream(defaultInfo.getBytes("UTF-8"));
      InputStream inputStream;
      try
      {
      inputStream = getAssets().open("obb_info.xml");
      }
      catch (Exception e)
      {
      Log.v(TAG, "[TTF] openObbInfo - failed to open obb_info.xml, using default params");
      inputStream = defaultInputStream;
      }
      // No charset is given, so the reader decodes with the platform default charset.
      return new InputStreamReader(inputStream);
      }
      catch (Exception e)
      {
      Log.v(TAG , "[TTF] openObbInfo - exception");
      // A null reader makes the parse in parseObbInfo throw, and that method then returns an empty
      // map.
      return null;
      }	
    }
    
  /**
   * Turns the obb_info document into a flat map from each child element's tag name to its value
   * attribute. For example, <obb_info><a value="1000"/></obb_info> yields {a=1000}. Children of
   * every obb_info element go into one map, and a later element with the same tag overwrites an
   * earlier one.
   */
  private Map<String, String> parseObbInfo() 
    {
        Log.v(TAG, "[TTF] parseObbInfo");
        InputStreamReader inputStreamReader = openObbInfo();
        InputSource inputSource = new InputSource(inputStreamReader);

        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document doc = null;

        dbf = DocumentBuilderFactory.newInstance();
        try 
        {
            db = dbf.newDocumentBuilder();
            doc = db.parse(inputSource);
        } 
        catch (Exception ex) 
        {
            // a parse failure leaves doc null and yields an empty map
        }

        Map<String, String> obbInfo = new HashMap<String, String>();
        if (doc != null) 
        {
            NodeList infoNodeList = doc.getElementsByTagName("obb_info");
            for (int i = 0; i < infoNodeList.getLength(); i++) 
            {
                NodeList childNodeList = infoNodeList.item(i).getChildNodes();
                for (int j = 0; j < childNodeList.getLength(); j++) 
                {
                    Node infoNode = childNodeList.item(j);
                    // Skips whitespace text and comment nodes between the elements, so only
                    // elements become map entries.
                    if (infoNode.getNodeType() == Node.ELEMENT_NODE) 
                    {
                        Element infoElement = (Element) infoNode;
                        String name = infoElement.getTagName();
                        String value = infoElement.getAttribute("value");
                        obbInfo.put(name, value);
                    }
                }
            }
        }
        return obbInfo;
    }

    private String getInternalDataPath()
    {
        return getFilesDir().getAbsolutePath();
    }

    private String getExternalDataPath()
    {
        return getExternalFilesDir(null).getAbsolutePath();
    }

    /**
     * Builds a main or patch OBB path under the storage root. For example, an external files path
     * "/storage/emulated/0/Android/data/pkg/files" with type "main" and version 5 gives
     * "/storage/emulated/0/Android/obb/pkg/main.5.pkg.obb".
     */
    private String GetDevExpansionAPKFileName(String fileType, int PackageVersion)
    {
        String expansionFilePath = getExternalDataPath();  
        // Everything before "Android/" is kept as the storage root, so the external files path has
        // to contain that segment for the substring call to succeed.
        int AndroidIdx = expansionFilePath.indexOf("Android/");
        expansionFilePath = expansionFilePath.substring(0, AndroidIdx);
        expansionFilePath += "Android/obb/";
        expansionFilePath += getApplicationContext().getPackageName();
        expansionFilePath += "/";
        expansionFilePath += fileType;
        expansionFilePath += ".";
        expansionFilePath += Integer.toString(PackageVersion);
        expansionFilePath += ".";
        expansionFilePath += getApplicationContext().getPackageName();
        expansionFilePath += ".obb";        
        return expansionFilePath;
    }

    /**
     * Always returns false, so ExpansionFilesDelivered goes on to look for each file on storage.
     */
    public boolean DoesAssetsOBBExist(String fileType, int PackageVersion)
    {
        boolean canRead = false;
        return canRead;
    }

    /**
     * Returns true when no required expansion file is missing. A main file is required only when
     * mainBytes is over 1, and a patch file only when patchBytes is over 0. Each file is looked
     * for first at the downloader library's expected name and exact size, then by existence alone
     * at the path from GetDevExpansionAPKFileName.
     */
    private boolean ExpansionFilesDelivered(int PackageVersion, int mainBytes, int patchVersion, int patchBytes) 
    {
        Log.v(TAG, "[TTF] ExpansionFilesDelivered() entry");
        boolean mainNeeded = false;
        boolean patchNeeded = false;

        // With mainBytes of 0 or 1 both flags stay false, the patch check inside this block is
        // skipped too, and the method returns true.
        if (1 < mainBytes)
        {
            String mainName = "main";

            //check inside apk first
            mainNeeded = !DoesAssetsOBBExist(mainName, PackageVersion);

            if (mainNeeded)
            {
                String fileNameM = Helpers.getExpansionAPKFileName(this, true, PackageVersion);            
                Log.v(TAG, "[TTF] mainFileName = " + fileNameM);
                // The last argument false means a file of the wrong size counts as missing but is
                // not deleted; the size must match mainBytes exactly.
                mainNeeded = !Helpers.doesFileExist(this, fileNameM, mainBytes, false);
                if (0 < patchBytes)
                {
                    String patchName = "patch";

                    //check inside apk
                    patchNeeded = !DoesAssetsOBBExist(patchName, PackageVersion);

                    if (patchNeeded)
                    {
                        // The patch file name uses patchVersion, while the earlier asset check was
                        // given PackageVersion.
                        String fileNameP = Helpers.getExpansionAPKFileName(this, false, patchVersion);
                        Log.v(TAG, "[TTF] patchFileName = " + fileNameP);
                        patchNeeded = !Helpers.doesFileExist(this, fileNameP, patchBytes, false);
                    }
                }
            }
        }


        // This fallback tests only that the file exists, with no size check, so any file at that
        // path satisfies it.
        if (mainNeeded)
        {
            String strMainDev = GetDevExpansionAPKFileName("main",PackageVersion);
            Log.v(TAG, "[TTF] mainDevFilename = " + strMainDev);
            File file = new File(strMainDev);
            if(file.exists())
            {
                Log.v(TAG, "[TTF] FOUND and USING mainDevFilename = " + strMainDev);
                mainNeeded = false;
            }
            else
            {
                mainNeeded = true;
            }            
        }

        if (patchNeeded)
        {
            String strPatchDev = GetDevExpansionAPKFileName("patch",patchVersion);
            Log.v(TAG, "[TTF] patchDevFilename = " + strPatchDev);
            File file = new File(strPatchDev);
            if(file.exists())
            {
                Log.v(TAG, "[TTF] FOUND and USING patchDevFilename = " + strPatchDev);
                patchNeeded = false;
            }
            else
            {
                patchNeeded = true;
            }            
        }

        // From onCreate (mainBytes 1234, patchBytes 0), only the main file matters: if neither the
        // sized file nor the path-only fallback exists, this returns false and onCreate starts the
        // download.
        return !mainNeeded && !patchNeeded;
    }    
        
    /**
     * Writes the status text only when the state really changes, using the library's string
     * resource for that state.
     */
    private void SetState(int newState) 
    {
        if (m_State != newState) 
        {
            m_State = newState;
            m_StatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
    }    
    
    /**
     * The label names the action the next click will take: paused shows resume, running shows
     * pause.
     */
    private void SetButtonPausedState(boolean paused) 
    {
        m_StatePaused = paused;
        int stringResourceID = paused ? R.string.text_button_resume : R.string.text_button_pause;
        m_PauseButton.setText(stringResourceID);
    }    
    
    /**
     * Swaps the content to the downloader layout and caches its views. onCreate calls it before
     * onStart connects the stub, so the progress and state callbacks that use these fields come
     * only after it has run.
     */
    private void InitializeDownloadUI() 
    {
        setContentView(R.layout.downloader);

        m_PB = (ProgressBar) findViewById(R.id.progressBar);
        m_StatusText = (TextView) findViewById(R.id.statusText);
        m_ProgressFraction = (TextView) findViewById(R.id.progressAsFraction);
        m_ProgressPercent = (TextView) findViewById(R.id.progressAsPercentage);
        m_AverageSpeed = (TextView) findViewById(R.id.progressAverageSpeed);
        m_TimeRemaining = (TextView) findViewById(R.id.progressTimeRemaining);
        m_Dashboard = findViewById(R.id.downloaderDashboard);
        m_CellMessage = findViewById(R.id.approveCellular);
        m_PauseButton = (Button) findViewById(R.id.pauseButton);
        m_WiFiSettingsButton = (Button) findViewById(R.id.wifiSettingsButton);

        // Does nothing until onServiceConnected has set m_remoteService. The label is flipped right
        // away rather than waiting for the service to report the new state.
        m_PauseButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // Clicks that arrive before onServiceConnected are dropped.
                if (m_remoteService == null)
                {
                    return;
                }
                if (m_StatePaused) 
                {
                    m_remoteService.requestContinueDownload();
                } 
                else 
                {
                    m_remoteService.requestPauseDownload();
                }
                // The label is flipped locally here; the next onDownloadStateChanged sets it again
                // from the state the service reports.
                SetButtonPausedState(!m_StatePaused);
            }
        });
        
        m_WiFiSettingsButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // Opens the system Wi-Fi settings so the user can connect and let the download go
                // on without cellular data.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        
        Button resumeOnCell = (Button) findViewById(R.id.resumeOverCellular);
        resumeOnCell.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
                // Allows cellular downloads, asks the service to continue, then hides the approval
                // message.
                m_remoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                m_remoteService.requestContinueDownload();
                m_CellMessage.setVisibility(View.GONE);
            }
        });
    }        
    
   /**
     * Called when the activity is first connected to the downloader service.
     * Creates a proxy to the service and passes it our messenger from the IStub object.
     */
    @Override
    public void onServiceConnected(Messenger m) {
        // The proxy sends commands to the service through its Messenger; handing back the stub's
        // own Messenger lets the service send progress and state messages to this activity.
        m_remoteService = DownloaderServiceMarshaller.CreateProxy(m);
        m_remoteService.onClientUpdated(m_downloaderClientStub.getMessenger());
    }

    /**
     * Handle progress messages from the service.
     *
     * @param p State of the download, including progress, time, speed, etc.
     */
    @Override
    public void onDownloadProgress(DownloadProgressInfo p) 
    {
        // Speed and time remaining are formatted by the library helpers and placed into this app's
        // string resources.
        m_AverageSpeed.setText(getString(R.string.kilobytes_per_second, Helpers.getSpeedString(p.mCurrentSpeed)));
        m_TimeRemaining.setText(getString(R.string.time_remaining, Helpers.getTimeRemaining(p.mTimeRemaining)));

        // progress bar values are scaled down so they fit in an int
        m_PB.setMax((int) (p.mOverallTotal >> 8));
        m_PB.setProgress((int) (p.mOverallProgress >> 8));
        // Uses the unscaled long values, and integer division truncates: 150,000,000 of
        // 600,000,000 gives "25%".
        m_ProgressPercent.setText(Long.toString(p.mOverallProgress * 100 / p.mOverallTotal) + "%");
        m_ProgressFraction.setText(Helpers.getDownloadProgressString(p.mOverallProgress, p.mOverallTotal));
    }

    /**
     * Called when there is a change to the download state.
     * @param newState One of the STATE_* constants
     */
    @Override
    public void onDownloadStateChanged(int newState) 
    {
        // These defaults hold for any state the switch does not list: dashboard shown, bar
        // indeterminate, button paused, cellular message hidden.
        boolean restartActivity = false;
        boolean paused = true;
        boolean indeterminate = true;
        boolean showDashboard = true;
        boolean showCellMessage = false;

        // Runs before the switch, so the status text follows every state, listed or not.
        SetState(newState);

        switch (newState) 
        {
	        case IDownloaderClient.STATE_IDLE:
	            Log.v(TAG, "[TTF] *********************************** onDownloadStateChanged - STATE_IDLE");
	            paused = false;
	            indeterminate = true;
	            break;
	        case IDownloaderClient.STATE_FETCHING_URL:
	            Log.v(TAG, "[TTF] *********************************** onDownloadStateChanged - STATE_FETCHING_URL");
	            showDashboard = true;
	            paused = false;
	            indeterminate = true;
	            break;
	        case IDownloaderClient.STATE_CONNECTING:
	            Log.v(TAG, "[TTF] *********************************** onDownloadStateChanged - STATE_CONNECTING");
	            showDashboard = true;
	            paused = false;
	            indeterminate = true;
	            break;
	        case IDownloaderClient.STATE_DOWNLOADING:
	            Log.v(TAG, "[TTF] *********************************** onDownloadStateChanged - STATE_DOWNLOADING");
	            paused = false;
	            showDashboard = true;
	            indeterminate = false;
	            break;
	
	        // Every failure state hides the dashboard and leaves the button on resume.
	        case IDownloaderClient.STATE_FAILED_CANCELED:
	            Log.v(TAG, "[TTF] *********************************** onDownloadStateChanged - STATE_FAILED_CANCELED");
	            paused = true;
	            showDashboard = false;
	            indeterminate = false;
	            break;
	        case IDownloaderClient.STATE_FAILED:
	            Log.v(TAG, "[TTF] *********************************** onDownloadStateChanged - STATE_FAILED");
	            paused = true;
	            showDashboard = false;
	            indeterminate = false;
	            break;
	        case IDownloaderClient.STATE_FAILED_FETCHING_URL:
	            Log.v(TAG, "[TTF] *********************************** onDownloadStateChanged - STATE_FAILED_FETCHING_URL");
	            paused = true;
	            showDashboard = false;
	            indeterminate = false;
	            break;	            
	        case IDownloaderClient.STATE_FAILED_UNLICENSED:
	            Log.v(TAG, "[TTF] *********************************** onDownloadStateChanged - STATE_FAILED_UNLICENSED");
	            paused = true;
	            showDashboard = false;
	            indeterminate = false;
	            break;
	
	
	        // Both cellular-permission states show the approval block, whose resume-over-cellular
	        // button lets the download continue over mobile data.
	        case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
	            Log.v(TAG, "[TTF] *********************************** onDownloadStateChanged - STATE_PAUSED_NEED_CELLULAR_PERMISSION");
	            showDashboard = false;
	            paused = true;
	            indeterminate = false;
	            showCellMessage = true;
	            break;
	
	        case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
	            Log.v(TAG, "[TTF] *********************************** onDownloadStateChanged - STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION");
	            showDashboard = false;
	            paused = true;
	            indeterminate = false;
	            showCellMessage = true;
	            break;
	
	        // Paused states leave the dashboard at its default visible setting and only stop the
	        // indeterminate animation.
	        case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
	            Log.v(TAG, "[TTF] *********************************** onDownloadStateChanged - STATE_PAUSED_BY_REQUEST");
	            paused = true;
	            indeterminate = false;
	            break;
	        case IDownloaderClient.STATE_PAUSED_ROAMING:
	            Log.v(TAG, "[TTF] *********************************** onDownloadStateChanged - STATE_PAUSED_ROAMING");
	            paused = true;
	            indeterminate = false;
	            break;
	        case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
	            Log.v(TAG, "[TTF] *********************************** onDownloadStateChanged - STATE_PAUSED_SDCARD_UNAVAILABLE");
	            paused = true;
	            indeterminate = false;
	            break;
	
	
	        // Completion is the only state that sets restartActivity.
	        case IDownloaderClient.STATE_COMPLETED:
	            Log.v(TAG, "[TTF] *********************************** onDownloadStateChanged - STATE_COMPLETED");
	            showDashboard = false;
	            paused = false;
	            indeterminate = false;
	            restartActivity = true;
	            break;
        }

        // Visibility is written only when it differs from the current value.
        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        if (m_Dashboard.getVisibility() != newDashboardVisibility) 
        {
            m_Dashboard.setVisibility(newDashboardVisibility);
        }
        int cellVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        if (m_CellMessage.getVisibility() != cellVisibility) 
        { 
            m_CellMessage.setVisibility(cellVisibility);
        }

        m_PB.setIndeterminate(indeterminate);
        // Syncs the button label to the reported state, overriding any local flip made by the
        // click handler.
        SetButtonPausedState(paused);

        if (restartActivity) 
        {
            Log.v(TAG, "[TTF] *********************************** onDownloadStateChanged - Restarting Activity");
            // recreate() runs onCreate again, which repeats the delivery check and, if the files
            // now pass, builds the game view instead of the download screen.
            recreate();
        }
    }

    /**
     * The three surface callbacks below only log; nothing is drawn on this surface.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
    {
        Log.v(TAG, "[TTF] surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) 
    {
        Log.v(TAG, "[TTF] surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) 
    {
        Log.v(TAG, "[TTF] surfaceDestroyed");
    }
    
    /**
     * Static, so other code can call it without an instance; it opens the URL in a browser through
     * sContext, which onCreate must already have set.
     */
    public static void openBrowser(String szUrl) 
    {
       	String szUrlHttp = szUrl;

		if(	!szUrl.startsWith(HTTP) &&
			!szUrl.startsWith(HTTPS) )
		{
			szUrlHttp = HTTP + szUrlHttp;
		}
    	
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(szUrlHttp));

        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // setFlags replaces the flags with the same pair just added. NEW_TASK is needed because
        // sContext is an application context, not an activity.
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        sContext.startActivity(browserIntent);

        return;
    }
      
    /**
     * On API 15 to 18 it only dims the system bars with low-profile mode; from API 19 it hides the
     * status and navigation bars with sticky immersive mode. Below API 15 it does nothing. It
     * requires mGLView to be set.
     */
    private void SetFullScreenMode() 
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) 
        {
            mGLView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } 
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
        {
            //for new api versions.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;

            mGLView.setSystemUiVisibility(uiOptions);
        }
    }

    private void InitUiVisibilityChangeListener() 
    {
        mGLView.setOnSystemUiVisibilityChangeListener
                (
                        new View.OnSystemUiVisibilityChangeListener() 
                        {
                            @Override
                            public void onSystemUiVisibilityChange(int visibility) 
                            {
                                // A cleared fullscreen flag means the system bars are back;
                                // full-screen mode is applied again 5000 ms later on this thread's
                                // handler.
                                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) 
                                {
                                    //try again if it's brought back.
                                    Log.i(TAG, "onSystemUiVisibilityChange() visable");
                                    Handler mHideHandler = new Handler();
                                    Runnable mHideRunnable = new Runnable() 
                                    {
                                        @Override
                                        public void run() 
                                        {
                                            SetFullScreenMode();
                                        }
                                    };

                                    mHideHandler.removeCallbacks(mHideRunnable);
                                    mHideHandler.postDelayed(mHideRunnable, 5000);
                                }
                            }
                        }
                );
    }	
    	
	/**
	 * Chooses between the download screen and the game. If ExpansionFilesDelivered fails and the
	 * download service starts, only the downloader UI is built. Otherwise the GL view, helpers,
	 * native paths, command line and expansion file setup are created in that order.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) 
	{
		Log.i(TAG, "onCreate()");
	        
	    super.onCreate(savedInstanceState);

		Log.i(TAG, "Config.DEBUG=true");
		
		String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		Log.i("Android-ID", android_id);

        // This surface view's callbacks are this activity's surface methods, which only log.
        m_surfaceView = new SurfaceView(this);
        m_surfaceView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        m_surfaceHolder = m_surfaceView.getHolder();
        m_surfaceHolder.addCallback(this);

        Application app = this.getApplication();
        Context ctx = app.getApplicationContext();
        // Set before the mode branch, so openBrowser works in both modes.
        sContext = ctx;
        int startActivity = 1;
        int mainVersion = 1;
        int mainSize = 0;
        int patchVersion = 1;
        // mainVersion is replaced by the package versionCode when the lookup succeeds;
        // patchVersion stays 1 and patchSize stays 0, so the patch file is never required.
        int patchSize = 0;

        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            mainVersion = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Any size over 1 makes ExpansionFilesDelivered require the main file, and the library
        // size check compares its length with this exact value.
        mainSize = 1234;

        Log.i(TAG, "Downloader enabled, checking for Expansion Files -  mainVersion = " + mainVersion + " mainSize = " + mainSize + " patchVersion = " + patchVersion + " patchSize = " + patchSize);
       
        // 1 means the files are present and the game should start; 0 means a download is
        // attempted.
        startActivity = ExpansionFilesDelivered(mainVersion, mainSize, patchVersion, patchSize) ? 1 : 0;
        
        m_downloadUIInitialised = false;

        if (startActivity == 0) 
        {
            Log.i(TAG, "onCreate - ExpansionFilesDelivered returned false, attempting to download them");
	        
            // Launch the downloader service here. 
	        // Build an intent that we'll use to start the service.
            try 
            {
                // Build an Intent to start this activity from the Notification
	            Intent launchIntent = this.getIntent();
	            // The relaunch intent copies this launch's action and categories; NEW_TASK with
	            // CLEAR_TOP brings back this activity instead of stacking another copy when the
	            // notification is tapped.
	            Intent intentToLaunchThisActivityFromNotification = new Intent(this, this.getClass());
	            intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
	            if (launchIntent.getCategories() != null) 
	            {
	                for (String category : launchIntent.getCategories()) 
	                {
	                    intentToLaunchThisActivityFromNotification.addCategory(category);
	                }
	            }
	            
	            // Build Pending intent that we want to start again when the download is complete
	            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
	                                intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);

	            // Request to start the download - start service if needed
	            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, SampleDownloaderService.class);

	            // When no download is needed, or the package lookup throws below,
	            // m_downloadUIInitialised stays false and the game branch starts anyway.
	            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) 
	            {
	                // this means we were able to start the service!
	                // Let the user know he should wait for the download to complete
	                Log.i(TAG, "Download service has started!");
	                // The stub is bound to the same service class and connects to it in onStart.
	                m_downloaderClientStub = DownloaderClientMarshaller.CreateStub(this, SampleDownloaderService.class);
	                InitializeDownloadUI();
	                m_downloadUIInitialised = true;
	            } 
	            else 
	            {
	                // this means we were unable to start the service 
	                Log.i(TAG, "Download service WAS NOT started! This is BAD!");
	            }
            } 
            catch (PackageManager.NameNotFoundException e) 
            {
                // Cannot happen since we're running this code
                Log.i(TAG, "Cannot find own package! MAYDAY!");
                e.printStackTrace();
            }
        }

        // Game branch; it builds mGLView, which the lifecycle methods use once
        // m_downloadUIInitialised is false.
        if (m_downloadUIInitialised == false)
        {
            Log.i(TAG, "onCreate - no download active, starting native code");

            // Create an instance of our GLSurfaceView:
            mGLView = new GameGLSurfaceView(this);

            // Tell the view which activity it belongs to
            GameGLSurfaceView.setActivity(this);

            // Now set this activity to display our extended view - then we can start interacting with all our stuff.
            setContentView(mGLView);
            // Must follow the creation of mGLView, which both calls use; the listener keeps
            // putting full-screen mode back.
            SetFullScreenMode();
            InitUiVisibilityChangeListener();

            // Set the activity context and size params etc - for the GameVideoPlayer...           
            GameGLSurfaceView.GameVideoPlayer.setActivityContext(this);
            // The video player gets the activity and GL view before createVideoWindow builds its
            // texture view below.
            GameGLSurfaceView.GameVideoPlayer.setActivity(this);
            GameGLSurfaceView.GameVideoPlayer.setGLView(mGLView);	

            // create a new instance of GameIAP to cover in-app payments etc.
            mGameIAP = new GameIAP();
            // The IAP helper gets this activity, and onActivityResult forwards every result to it.
            GameIAP.setActivity(this);

            // create a new instance of GameFlurry to cover analytics
            mGameFlurry = new GameFlurry();
            GameFlurry.setActivity(this);
            // The analytics helper is given the activity before init is called.
            GameFlurry.init();

            //Kontagent
            mGameKontagent = new GameKontagent();

            // create a new texture view (for the middleware movie handler)
            mVideoTextureView = GameGLSurfaceView.GameVideoPlayer.createVideoWindow(this);

            // hide the system UI on the video player surface
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
            {
                int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LOW_PROFILE;
                // Hides the system UI on the video surface with the same flags SetFullScreenMode
                // uses from API 19.
                mVideoTextureView.setSystemUiVisibility(uiOptions);
            }

            // Assigned before FlurryAgent.init, which is passed sActivity.
            sActivity = this;

            // flurry
            Log.d(TAG, "Before call FlurryAgent init");
            FlurryAgent.setLogEnabled(true);
            FlurryAgent.init(GameActivity.sActivity, "YOUR_FLURRY_API_KEY");
            Log.d(TAG, "After call FlurryAgent init");

            // Set the path to app data
            File externalDir = ctx.getExternalFilesDir(null);

            // The write path is set only when external storage gives a directory; the save and
            // cache paths below always use internal storage.
            if (externalDir!=null)
            {
                Fusion.nativeSetWritePath(externalDir.toString());
            }

            Fusion.nativeSetSavePath(ctx.getFilesDir().toString());
            Fusion.nativeSetCachePath(ctx.getCacheDir().toString());

            // Native code gets the asset manager before the command line, the device strings and
            // the expansion file setup.
            Fusion.nativeInitializeAssetManager(this.getAssets());

            // Build the command line from the intent extras as "-key value " pairs
            Bundle bExtras = getIntent().getExtras();
            String szCommandLine = "";
            if (bExtras != null)
            {
                for (String szKey : bExtras.keySet())
                {
                    // Each extra becomes "-key value ": extras {level=3, debug=true} give "-level
                    // 3 -debug true ", in the order the bundle's key set returns them.
                    String szValue = bExtras.get(szKey).toString();
                    szCommandLine += "-" + szKey + " " + szValue + " ";
                }
            }

            Log.d(TAG, "Device ID:");
            Log.d(TAG, "***MODEL:" + Build.MODEL);
            Log.d(TAG, "***PRODUCT:" + Build.PRODUCT);
            Log.d(TAG, "***MANUFACTURER:" + Build.MANUFACTURER);
            Log.d(TAG, "***HARDWARE:" + Build.HARDWARE);

            Fusion.nativeSetCommandLine(szCommandLine);
            Fusion.nativeSetDeviceStrings(Build.MODEL, Build.PRODUCT, Build.MANUFACTURER, Build.HARDWARE);
 
            Log.i("APK Asset Grab", " has been skipped for this build");
            
            Log.i("APK Asset Grab", " calling prepareExpansionFileForFusion");
            // Expansion files are prepared last, with the versionCode used for the main file and
            // patch version 1.
            ExpansionFile.prepareExpansionFileForFusion(ctx , mainVersion , patchVersion);
            
        }
    }

    /**
     * Logs the message as an error and shows it in a dialog prefixed with "Error: ".
     */
    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        // The OK button has no listener, so it only closes the dialog.
        bld.create().show();
    }
		
	@Override
    protected void onStart()
	{
		Log.d(TAG, "onStart()");
    	super.onStart();

        // The stub exists only in download mode; connecting it binds to the service, and
        // onServiceConnected follows.
        if (m_downloaderClientStub != null) 
        {
            m_downloaderClientStub.connect(this);
        }
        // Each analytics session opened here is closed in onStop.
        FlurryAgent.onStartSession(this);
    }

	@Override
	protected void onResume() 
	{
		Log.d(TAG, "onResume");
		super.onResume();
		
        // Only in game mode: Play services check, analytics session start, GL view resume and
        // full-screen mode again.
        if (m_downloadUIInitialised == false)
        {
            checkGooglePlayServicesAvailable();

            Kontagent.enableDebug();
            Kontagent.startSession("YOUR_KONTAGENT_API_KEY",this,"production");
            Kontagent.sendDeviceInformation(null);

            mGLView.onResume();
    		SetFullScreenMode();
        }
    }
	
	@Override 
	protected void onPause()
	{
		Log.d(TAG, "onPause");
		super.onPause();
		
        // mGLView exists only in game mode, so the pause is skipped on the download screen.
        if (m_downloadUIInitialised == false)
        {
            mGLView.onPause();
            Kontagent.stopSession();
        }
	}
	
	/**
	 * Disconnects the downloader stub if present and closes the analytics sessions in both modes.
	 */
	@Override
	protected void onStop()
	{
		Log.d(TAG, "onStop");
		super.onStop() ;

        if (m_downloaderClientStub != null) 
        {
            m_downloaderClientStub.disconnect(this);
        }
		
		FlurryAgent.onEndSession(this);
		Kontagent.stopSession();
	}

    /**
     * Stops the debugger process if any, then ends the process with System.exit unless the
     * activity is being recreated.
     */
    @Override
    protected void onDestroy()
    {
        Log.d(TAG, "onDestroy");

        if (_gdbProcess != null)
        {
            _gdbProcess.destroy();
            _gdbProcess = null;
        }

        super.onDestroy();

        // terminate the whole process along with the activity, unless recreate() or a
        // configuration change brings the activity straight back
        if (!isChangingConfigurations())
        {
            System.exit(0);
        }
    }

	/**
	 * finish() leads to onDestroy, which exits the process because no configuration change is in
	 * progress.
	 */
	public void shutdownApp()
	{
		finish();
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        Log.d(TAG,"******* onActivityResult ****** ("+requestCode+","+resultCode+","+data);
        // Every result goes to GameIAP and nothing is passed to super.
        GameIAP.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus)
    {
        Log.d(TAG, "onWindowFocusChanged hasFocus = " + hasFocus);
        super.onWindowFocusChanged(hasFocus);

        if (m_downloadUIInitialised == false)
        {
            // The GL view is told about focus changes, and full-screen mode is applied again
            // whenever focus returns.
            mGLView.onWindowFocusChanged(hasFocus);
            if (hasFocus)
            {
                this.SetFullScreenMode();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        Log.d(TAG, "OnBackPressed");
        // Native code decides whether the back press may leave the game; only then does the
        // default behaviour finish the activity.
        boolean CanExit = Fusion.nativeBackButtonPressed();
        Log.d(TAG, "OnBackPressed CanExit = " + CanExit);
        if (CanExit)
        {
            super.onBackPressed();
        }

        // The video player is told about every back press, including one that has just finished
        // the activity.
        GameGLSurfaceView.GameVideoPlayer.backButtonPressed();
    }

    void showGooglePlayServicesAvailabilityErrorDialog (final int connectionStatusCode)
    {
        // The dialog is shown on the UI thread so this can be called from any thread. Its request
        // code 0 comes back to onActivityResult, which logs it and hands it to GameIAP; the billing
        // helper takes only its purchase flow's request code, so it leaves code 0 alone.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run ()
            {
                Dialog googlePlayException = GooglePlayServicesUtil.getErrorDialog(connectionStatusCode, GameActivity.this, REQUEST_GOOGLE_PLAY_SERVICES);
                googlePlayException.show();
            }
        });

    }

    /**
     * Returns false only for errors the user can fix, after showing the dialog; success and errors
     * the user can't fix both return true.
     */
    private boolean checkGooglePlayServicesAvailable ()
    {
        final int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode))
        {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
            return false;
        }
        return true;
    }

    private void updateConnectedFlags ()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(GameActivity.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = cm.getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.isConnected())
        {
            // Only Wi-Fi and mobile networks count; any other connected network type leaves both
            // flags false.
            wifiConnected = activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
            mobileConnected = activeInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        }
        else
        {
            wifiConnected = false;
            mobileConnected = false;
        }
    }

    /**
     * Refreshes the static flags on every call, so the result reflects the current active network.
     */
    public boolean hasNetworkConnection ()
    {
        updateConnectedFlags();
        return wifiConnected || mobileConnected;
    }

}
