package com.galrevex.ksdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.galrevex.common.ActionListener;
import com.galrevex.common.Globals;
import com.galrevex.common.network.EmailHandler;
import com.galrevex.common.network.FacebookHandler;
import com.galrevex.common.network.NetworkDialog;
import com.galrevex.common.network.NetworkHandler;
import com.galrevex.common.network.SMSPostActivity;
import com.galrevex.common.network.TwitterHandler;
import com.galrevex.common.windows.AnimationPage;
import com.galrevex.common.windows.HomePage;
import com.galrevex.common.windows.MyReportPage;
import com.galrevex.common.windows.PageManager;
import com.galrevex.common.windows.SelectProviderPage;
import com.galrevex.common.windows.SettingsPage;
import com.galrevex.common.windows.StoryPage;
import com.galrevex.common.windows.VideoPage;

import java.security.MessageDigest;

public class KSDK extends Activity {

	public static KSDK mInstance;
	static ScreenManager mScreenManager;
	/**
	 * Starts true and is cleared only once the first bootstrap request (request 0) completes, so
	 * an activity recreated before then still counts as a fresh start.
	 */
	static boolean freshLaunch = true;
	static boolean stopped = false;
	static long stoppedTime = 0;
	/**
	 * In milliseconds; compared against the time elapsed since onStop last recorded stoppedTime.
	 */
	static final long STOPPED_THRESHOLD = 180000;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get the state of the application
        long lTimeSinceLastPause = System.currentTimeMillis() - stoppedTime;
        // A relaunch within three minutes (180000 ms) of the last stop reuses the existing screen
        // manager and page stack. A longer gap, or an empty page stack, forces a full start even
        // if freshLaunch was false.
        if ((lTimeSinceLastPause >= STOPPED_THRESHOLD) || (PageManager.getStackSize() == 0)) {
        	freshLaunch = true;
        }
        
        // Set KSDK instance to allow other classes to use its values
        mInstance = this;
        
		
        // Remove the title from the display window
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // On a fresh launch create a new Screen Manager,
        // otherwise hand this activity to the existing one
        if (freshLaunch) {
        	mScreenManager = new ScreenManager(this);
        }
        else {
        	// mScreenManager survives in a static field. It must be given the new activity, or it
        	// would keep the destroyed one.
        	mScreenManager.setActivity(this);
        }
        
        // Set the activity with the globals class
        Globals.setActivity(this);  
        
        // If you are really starting the program and not on a relaunch from being paused
        // then start the station splash screen and get the network request going
        if (freshLaunch) {
	        mScreenManager.changeScreen(R.layout.stationsplash);
			
			//Save the string values passed in from the resource values.xml
			Globals.AppName = getString(R.string.app_name);
			NetworkHandler nh = NetworkHandler.getInstance(); 
			nh.Market_URL = getString(R.string.Market_URL);
			nh.Lookup_URL = getString(R.string.Lookup_URL);
			
			// Any value other than the exact string "true" disables multiple providers. With
			// multiple providers, the bootstrap URL starts empty and is filled in later by
			// loadBootstrapUrl.
			Globals.multipleProviders = getString(R.string.Enable_MNP).equals("true");
			if (Globals.multipleProviders) {
				Globals.news_provider_bootstrap_url = "";
			}
			else {
				Globals.news_provider_bootstrap_url = getString(R.string.news_provider_bootstrap_url);
			}
			
			Globals.X_BUNDLE_ID = getString(R.string.X_BUNDLE_ID_value);		
			// A missing version string leaves X_BUNDLE_VERSION at its previous value, and startup
			// continues.
			try {
				Globals.X_BUNDLE_VERSION = getString(R.string.X_BUNDLE_VERSION_value);
			}
			catch (Throwable t) {
			}
			
			TelephonyManager tManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
			String uuid = tManager.getDeviceId();      
			try {
				// The client id is the MD5 of "android" followed by the device id, written as hex
				// one byte at a time. If no digest is available, the raw device id is used
				// instead.
				MessageDigest md = MessageDigest.getInstance("MD5");
				String mdString = "android" + uuid;
				md.update(mdString.getBytes());
				byte[] messageDigest = md.digest();
	
				//converting byte array to Hexadecimal String
				StringBuffer mdHexString = new StringBuffer();
				for (int i = 0; i < messageDigest.length; i++) {
					mdHexString.append(String.format("%02x", 0xFF & messageDigest[i]));
				}
				Globals.CLIENTID = mdHexString.toString();
			 }
			 catch (Exception e) {
				 Globals.CLIENTID = uuid;
			 }
			
			// These static setters must run before any page or handler that reads the values is
			// shown. On a relaunch they are skipped, because the values from the earlier start
			// remain set.
			ActionListener.setActivity(mInstance);
			AnimationPage.setFrameRate(Integer.parseInt(getString(R.string.Animation_Frame_Rate)));
			TwitterHandler.setTwitterURL(getString(R.string.TwitterURL));
			TwitterHandler.setTwitterFormat(getString(R.string.TwitterFormat));
			TwitterHandler.setTwitterPrefix(getString(R.string.TwitterPrefix));	
			SMSPostActivity.setSMSPrefix(getString(R.string.TwitterPrefix));
			FacebookHandler.setFBAppID(getString(R.string.FB_App_ID));
			EmailHandler.setEmailPrefix(getString(R.string.EmailSubjectPrefix));
			MyReportPage.setMediaPrefix(getString(R.string.MediaPrefix));
			MyReportPage.setStationContentFolder(getString(R.string.StationContentFolder));
			MyReportPage.setEmailSubjectLine(getString(R.string.EmailSubjectLine));
			SettingsPage.setActivity(mInstance);	
			SelectProviderPage.setActivity(mInstance);
			
			// Load the font preference from the preferences
			StoryPage.loadFontPreference();
			// The network handler needs a context before the first makeRequest call below.
			nh.setContext(this);
			
			if (Globals.multipleProviders) {
				SelectProviderPage.loadBootstrapUrl();
				
				double lastLatitude = Double.parseDouble(SelectProviderPage.getLastLatitude());
				double lastLongitude = Double.parseDouble(SelectProviderPage.getLastLongitude());
				// The distance test compares the size of each coordinate's change, whichever its
				// direction.
				double currentLatitude = Double.parseDouble(SelectProviderPage.getCurrentLatitude()); 
				double currentLongitude = Double.parseDouble(SelectProviderPage.getCurrentLongitude());
				Globals.startupLatitude = SelectProviderPage.getCurrentLatitude();
				Globals.startupLongitude = SelectProviderPage.getCurrentLongitude();
				// A stored value of 1.0 for both coordinates is treated as "no location". If the
				// current fix has that value, the last saved position is used for both startup and
				// comparison.
				if ((currentLatitude == 1.0) && (currentLongitude == 1.0)) {
					Globals.startupLatitude = SelectProviderPage.getLastLatitude();
					Globals.startupLongitude = SelectProviderPage.getLastLongitude();
					currentLatitude = lastLatitude;
					currentLongitude = lastLongitude; 
					
				}
				else if ((lastLatitude == 1.0) && (lastLongitude == 1.0)) {
					lastLatitude = Double.parseDouble(SelectProviderPage.getCurrentLatitude());
					lastLongitude = Double.parseDouble(SelectProviderPage.getCurrentLongitude());
				}
				// The chosen startup position is saved before any request is made, so the next
				// launch compares against it.
				SelectProviderPage.saveLatitude(Globals.startupLatitude);
				SelectProviderPage.saveLongitude(Globals.startupLongitude);  
				// An empty bootstrap URL means no provider has been chosen yet, so the market list
				// is requested instead.
				if (Globals.news_provider_bootstrap_url.length() == 0) {
					nh.makeRequest(15, NetworkHandler.Market_URL);
				}
				else {
					double latitudeDiff = Math.abs(currentLatitude - lastLatitude);
					double longitudeDiff = Math.abs(currentLongitude - lastLongitude);
					// Ask the user when the location moved too far in either coordinate or is unknown
					if (((latitudeDiff > 1.25) || (longitudeDiff > 1.25)) || (((Double.parseDouble(SelectProviderPage.getCurrentLatitude()) == 0.0) && (Double.parseDouble(SelectProviderPage.getCurrentLongitude()) == 0.0)))) {
						showDialog(Globals.NEW_LOCATION_DIALOG);
					}
					else {
						nh.makeRequest(0, Globals.news_provider_bootstrap_url);
					}
				}
			}
			else {
				nh.makeRequest(0, Globals.news_provider_bootstrap_url);
			}
		}
		else {
			stopped = false;
			// A relaunch only rebinds the existing screen manager to this activity. No network
			// request is made.
			mScreenManager.relaunch();
		}
	}//end onCreate	
    
   
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      Uri contentURI;
      switch (requestCode) {
          case Globals.ACTIVITY_RESULT_SELECTFROMGALLERY :
         		// Any result other than RESULT_CANCELED counts as success. The chosen media is
         		// then emailed with the page link as data.
         		if(resultCode != RESULT_CANCELED) {
        		        	
              contentURI = data.getData();

              String recipientEmail = "";
              String[] emailData = {(String) MyReportPage.pageData.get("link")};
              String emailSubject = MyReportPage.emailSubjectLine;
              String emailText = "";
              EmailHandler.email_Label_To_Subject_Text_AttachmentUri(recipientEmail, emailData, emailSubject, emailText, contentURI);              
        		}
              break;
          case Globals.ACTIVITY_RESULT_FROMCAMERA_VIDEO :
          	if(resultCode != RESULT_CANCELED) {
          	        
                contentURI = data.getData();
                String recipientEmail = "";
                String[] emailData = {(String) MyReportPage.pageData.get("link")};
                String emailSubject = MyReportPage.emailSubjectLine;
                String emailText = "";
                EmailHandler.email_Label_To_Subject_Text_AttachmentUri(recipientEmail, emailData, emailSubject, emailText, contentURI);
          	}
              break;
          case Globals.ACTIVITY_RESULT_FROMCAMERA_PHOTO :
          	if(resultCode != RESULT_CANCELED) {
          	        
                // The file at MyReportPage's path is scanned so that it appears in the media
                // store. The email uses MyReportPage's content URI rather than any returned intent
                // data.
                new MediaScannerNotifier(this,MyReportPage.getFilePath(),null);
                String recipientEmail = "";
                String[] emailData = {(String) MyReportPage.pageData.get("link")};
                String emailSubject = MyReportPage.emailSubjectLine;
                String emailText = "";
                EmailHandler.email_Label_To_Subject_Text_AttachmentUri(recipientEmail, emailData, emailSubject, emailText, MyReportPage.getContentUri());
          	}
              break;
          
      }
    }
    
    private static class MediaScannerNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
      private MediaScannerConnection mConnection;
      private String mPath;
      private String mMimeType;

      public MediaScannerNotifier(Context context, String path, String mimeType) {
          mPath      = path;
          mMimeType  = mimeType;
          // Scanning starts only after the connection is made. The connection is closed once the
          // single scan completes.
          mConnection= new MediaScannerConnection(context, this);
          mConnection.connect();
      }

      public void onMediaScannerConnected() {
          mConnection.scanFile(mPath, mMimeType);
      }

      public void onScanCompleted(String path, Uri uri) {
          mConnection.disconnect();
      }
    }
    
    
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        // This reads only the first row's DATA column. It assumes the query returns at least one
        // row.
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
    
    
	
	protected void onStart() {
        // The activity is about to become visible.
        super.onStart();
        IntentFilter filter = new IntentFilter("NETWORK_REQUEST_COMPLETE");
        filter.addAction("NETWORK_REQUEST_ERROR");
        filter.addAction("RELOAD_STORY");
        filter.addAction("START_PROGRESS_BAR");
        filter.addAction("STOP_PROGRESS_BAR");
        filter.addAction("HIT_STATS_URL");
        filter.addAction("QUIT_APP");
        filter.addAction("SELECT_NEWS_PROVIDER");
        filter.addAction("UPDATE_ORIENTATION");
        filter.addAction("SHOW_LARGER_IMAGE");
        filter.addAction("HIDE_LARGER_IMAGE");
		// From API 33, the receiver is registered as not exported, so only this app's broadcasts
		// reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			registerReceiver(mReceiver, filter);
		}
		// Remove any leftover progress dialog
		sendBroadcast(new Intent("STOP_PROGRESS_BAR"));
    }
	
    protected void onPause() {
        // Another activity is taking focus (this activity is about to be "paused").
        super.onPause();
    }

    protected void onStop() {
        // The activity is no longer visible (it is now "stopped")
		stopped = true;
		// This timestamp drives the relaunch decision in onCreate. The receiver is unregistered
		// here to pair with its registration in onStart.
		stoppedTime = System.currentTimeMillis();
        super.onStop();
        unregisterReceiver(mReceiver);
    }	  
    
    /**
     * Handle Key Down
     */
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
		        // Make a call to the screen manager's back key to process.
	        	// If we have handled this, then don't take any further action
	        	if (mScreenManager.handleBackKey(event)) {
	        		return true;
	        	}
	        }
		 return super.onKeyDown(keyCode, event);
	 }
	 
	 /**
	  * On Key Multiple
	  */
	 @Override
	 public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 // Repeated back events are consumed, so holding the key does not trigger default back
			 // handling.
			 return true;
		 }		 
		 return super.onKeyMultiple(keyCode, repeatCount, event);
	 }
	 
	  
		 
	 /* Handles key presses */
	 @Override
	 public boolean onKeyUp(int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
		        // Make a call to the screen manager's back key to process.
	        	// If we have handled this, then don't take any further action
	        	if (mScreenManager.handleBackKey(event)) {
	        		return true;
	        	}
	        }
		 return super.onKeyUp(keyCode, event);
	 }
	 
	 /**
	  * On Prepare Options Menu
	  */
	 @Override
	 public boolean onPrepareOptionsMenu (Menu menu){
	 	// The menu is rebuilt each time it is shown, so that the current screen decides its items.
	 	menu.clear();//must clear the menu!
		 return mScreenManager.setupMenu(menu);
	}
	 
	 /**
	  * On Options Item Selected
	  * @param item the selected menu item
	 */
	 @Override
	 public boolean onOptionsItemSelected (MenuItem item) {
		 // The More item gets the default handling,
		 // everything else is answered through the screen manager
		 if (item.getItemId() == ScreenManager.MENU_ITEM_MORE) {
			 return super.onOptionsItemSelected(item);
		 }

		 return mScreenManager.respondToMenuItem(item);
	 }

	 /**
	  * Dialogs are created by the screen manager
	  */
	 @Override	 
	 protected Dialog onCreateDialog(int id) { 
		 return mScreenManager.createDialog(id);  
	 }
	 
    protected void onDestroy() {
        // The activity is about to be destroyed.
        super.onDestroy();
    }

    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
  			// The handler reads the type of the request that just finished from the NetworkHandler
  			// singleton. Most types open a screen, and some chain the next request: 0 leads to 4,
  			// 4 leads to 2, and 13 leads to 14.
  			if (intent.getAction().compareTo("NETWORK_REQUEST_COMPLETE") == 0) {
	  			// Tell the network handler to start a hit stats url
	  			sendBroadcast(new Intent("HIT_STATS_URL"));
	  			// Kill the progress window
	
	        	try {
	        		// Requests 2 and 14 keep the progress dialog open, since each follows a
	        		// chained request. Dismissing a dialog that is not showing throws, so the
	        		// exception is ignored.
	        		if ((NetworkHandler.getInstance().getRequestToProcess() != 2) && (NetworkHandler.getInstance().getRequestToProcess() != 14)) {
	        		dismissDialog(Globals.PROGRESSBAR_DIALOG);
	        		removeDialog(Globals.PROGRESSBAR_DIALOG);
	        		}
	        	}
	        	catch (Exception e) {
	        		
	        	}
	        	switch (NetworkHandler.getInstance().getRequestToProcess()) {
	        		// Only a completed bootstrap request marks the start as finished. After that,
	        		// a quick relaunch resumes the existing stack instead of starting over.
	        		case 0:{
	        			freshLaunch = false;
	        			NetworkHandler.getInstance().makeRequest(4, HomePage.link);
	        			break;
	        		}
	        		
	        		case 2:
	        		case 14: {
	        			mScreenManager.refresh();
	        			break;
	        		}
	        		
	        		case 3: {
	        			mScreenManager.changeScreen(R.layout.story);
	        			break;
	        		}
	        		
	        		case 6: {
	        			Intent videoPageIntent = new Intent(mInstance, VideoPage.class);
						videoPageIntent.putExtra("LayoutID", R.layout.videopage);
						videoPageIntent.putExtra("VideoViewID", R.id.video_view);
						mInstance.startActivity(videoPageIntent);
	    	  			break;
	    	  		}
	
	        		case 8: {
	    	  			mScreenManager.changeScreen(R.layout.animationpage);
	    	  			break;
	    	  		}
	
	        		case 4: {
	    	  			mScreenManager.changeScreen(R.layout.menupage);
	    	  			// Load the newly downloaded settings
	    	  			SettingsPage.loadSettings();
	    	  			NetworkHandler.getInstance().makeRequest(2, "");
	        			break;
	
	        		}
	        		
	        		case 7: {
	    	  			mScreenManager.changeScreen(R.layout.imagepage);
	    	  			break;
	        		}
	        		case 9: {
	    	  			mScreenManager.changeScreen(R.layout.aboutpage);
	    	  			break;
	    	  		}
	        		
	        	case 10:{
	  			    mScreenManager.changeScreen(R.layout.myreportpage);
	  			    break;
	  		    }
	        		
	        		case 12: {
	        			mScreenManager.changeScreen(R.layout.selectprovidercitypage, true);
	        			break;
	        		}
	        		
	        		case 13: {
	        			mScreenManager.changeScreen(R.layout.selectproviderstationpage);
	        			NetworkHandler.getInstance().makeRequest(14, "");
	        			break;
	        		}
	        	};
  			
  			} else if (intent.getAction().compareTo("SHOW_LARGER_IMAGE") == 0) {
  	  			// The larger picture dialog is created by the screen manager through onCreateDialog.
  	  			mInstance.showDialog(Globals.LARGER_PICTURE_DIALOG);
  				
  			} else if (intent.getAction().compareTo("HIDE_LARGER_IMAGE") == 0) {
	  			try {
	  				// Removing a dialog that was never shown may throw, so the error is ignored.
	  				mInstance.removeDialog(Globals.LARGER_PICTURE_DIALOG);
	  			}
	  			catch (Exception e) {
	  				
	  			}
  			} else if (intent.getAction().compareTo("SELECT_NEWS_PROVIDER") == 0) {
  	  			mScreenManager.changeScreen(R.layout.selectprovidercitypage);
  	  			
  			} else if (intent.getAction().compareTo("HIT_STATS_URL") == 0) {
  	  			NetworkHandler.getInstance().hitStatsURL();
  	  			  	  			
  			} else if (intent.getAction().compareTo("RELOAD_STORY") == 0) {
  	  		  mScreenManager.changeScreen(R.layout.story);
  	  			
  			} else if (intent.getAction().compareTo("NETWORK_REQUEST_ERROR") == 0) {
  				// Kill the progress window
  				try {
  					dismissDialog(Globals.PROGRESSBAR_DIALOG);
  					removeDialog(Globals.PROGRESSBAR_DIALOG);
  				}
  				catch (Exception e) {}
  			    
  			    new NetworkDialog(KSDK.mInstance,  NetworkHandler.getInstance().getLastError());
  			    
  			} else if (intent.getAction().compareTo("START_PROGRESS_BAR") == 0) {
  				// Only show the progress dialog if we're not at the splash screen with multiple providers
  				if (!(Globals.multipleProviders && Globals.atSplash)) {
  					showDialog(Globals.PROGRESSBAR_DIALOG);
  				}
  			} else if (intent.getAction().compareTo("STOP_PROGRESS_BAR") == 0) {
  					// Kill the progress window
  				try
  				{
  					// Dismiss and remove are attempted separately, so that a failure in one does
  					// not skip the other.
  					dismissDialog(Globals.PROGRESSBAR_DIALOG);			
  				}
  				catch (Exception e) 
  				{
  				}
  				
  				try
  				{
  					removeDialog(Globals.PROGRESSBAR_DIALOG);			
  				}
  				catch (Exception e) {
  				}		
  			} else if (intent.getAction().compareTo("QUIT_APP") == 0) {
  				// Setting freshLaunch before finishing makes the next start a full launch.
  				freshLaunch = true;
  				finish();
  			}
        }
    };

}
