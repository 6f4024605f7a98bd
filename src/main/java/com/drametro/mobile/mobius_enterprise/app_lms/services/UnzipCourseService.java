/*
 * Unpacks a course zip saved by DownloadContent, running as a foreground IntentService.
 * FileManager derives the zip and target folder from the email, id and type; type 2 is handled as
 * non-SCORM, any other type as SCORM. Decompress decrypts and extracts the zip with the key taken
 * from SharedPreferenceManager in onCreate, the zip is then deleted, and a
 * "course_download_completed" broadcast carries the position and caller back to listeners. Invalid
 * extras or a failed folder creation end the request with no broadcast.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.others.Decompress;
import com.drametro.mobile.mobius_enterprise.app_lms.others.FileManager;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;

import java.io.File;

public class UnzipCourseService extends IntentService
{
	/**
	 * Name given to the IntentService worker thread.
	 */
	public final static String	UNZIP_COURSE_SERVICE	= "UnzipCourseService";
	public static final String	LMSAPP					= "LMSAPP";
	public static final String	SAVING_COURSE			= "Saving course...";
	
	private NotificationManager	mManager;
	private SharedPreferenceManager	mSharedPreferenceManager;
	/**
	 * Stays null when getEncryptionString throws; it is then passed to decryptandunzip as is.
	 */
	private String					mSecurekey;
	private int						NOTIFICATION			= 1;		// each notification should use a different id
	private String					caller;
	
	public UnzipCourseService()
	{
		super( UNZIP_COURSE_SERVICE );
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		mManager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
		// The service goes to the foreground before the key lookup, so it is in the foreground
		// even if that lookup fails.
		this.startForeground( this.NOTIFICATION, this.GetNotification() );
		
		mSharedPreferenceManager = new SharedPreferenceManager( getApplicationContext() );
		mSharedPreferenceManager.setEncryptedPreferences( getApplicationContext(),
				mSharedPreferenceManager.getToken() );
		try
		{
			mSecurekey = mSharedPreferenceManager.getEncryptionString();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onHandleIntent( @Nullable Intent intent )
	{
		if( intent == null )
		{
			return;
		}
		String email = intent.getStringExtra( "email" );
		if( email == null )
		{
			return;
		}
		// Read as a long; an id sent as an int would not be found here and gives -1, ending the
		// request.
		long id = intent.getLongExtra( "id", -1 );
		if( id == -1 )
		{
			return;
		}
		int type = intent.getIntExtra( "type", -1 );
		if( type == -1 )
		{
			return;
		}
		int position = intent.getIntExtra( "position", -1 );
		if( position == -1 )
		{
			return;
		}
		
		boolean scorm_course;
		
		String source_path;
		String absolute_destination_path;
		
		caller = intent.getStringExtra( "context" );
		
		// Both branches differ only in the scorm flag, which selects FileManager's storage
		// location and Decompress's handling.
		if( type == 2 )
		{
			scorm_course = false;
			Log.d( LMSAPP, "course is non scorm so it will be saved in the sdcard" );
			// FileManager takes the id as an int.
			source_path = FileManager.getZipLocation( scorm_course, getApplicationContext(), email, (int) id);
			
			absolute_destination_path = FileManager.getUnzipLocation( scorm_course, getApplicationContext(), email, (int) id );
		}
		else
		{
			scorm_course = true;
			Log.d( LMSAPP, "course is scorm so it will be saved in internal memory" );
			source_path = FileManager.getZipLocation( scorm_course, getApplicationContext(), email, (int) id);
			
			absolute_destination_path = FileManager.getUnzipLocation( scorm_course, getApplicationContext(), email, (int) id );
		}
		
		File destination = new File( absolute_destination_path );
		if( !destination.isDirectory() )
		{
			// mkdir creates one level only; a missing parent folder makes this fail and the
			// request end without a broadcast.
			if( !destination.mkdir() )
			{
				// makedir failed
				//permission denied
				Log.d( "LMSAPP_courses", getString( R.string.error_unzip ) );
				return;
			}
		}
		
		Decompress decompress = new Decompress( source_path, absolute_destination_path );
		// Runs synchronously on the worker thread; the zip is deleted only after it returns.
		decompress.decryptandunzip( scorm_course, mSecurekey );
		
		// A failed delete is only logged and does not stop the completion broadcast.
		if( !new FileManager().deleteFile( source_path ) )
		{
			Log.d( "LMSAPP_courses", "failed to delete zip" );
		}
		
		this.UnzippingCompleted( position, caller );
		
		this.stopForeground( true );
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Cancel the persistent notification.
		mManager.cancel( NOTIFICATION );
	}
	
	private Notification GetNotification()
	{
		CharSequence text;
		Notification notification;
		PendingIntent pendingIntent;
		// The PendingIntent to launch our activity if the user selects this notification
		Intent intent;
		
		text = SAVING_COURSE;
		// Set the info for the views that show in the notification panel.
		// Set the icon, scrolling text and timestamp
		intent = new Intent( this, MainActivity.class );
		pendingIntent = PendingIntent.getActivity( this, 0, intent, 0 );
		
		notification = new Notification.Builder( this ).setSmallIcon( R.drawable.save ).setTicker( text )
				.setWhen( System.currentTimeMillis() ).setContentTitle( getText( R.string.app_name ) )
				.setContentText( text ).setContentIntent( pendingIntent ).build();
			
		// Send the notification.
		mManager.notify( NOTIFICATION, notification );
		
		return notification;
	}
	
	/**
	 * The caller tag is added even when null, matching how DownloadContent tags its broadcasts.
	 */
	private void UnzippingCompleted( int position, String context )
	{
		Intent intent = new Intent();
		intent.setAction( "course_download_completed" );
		intent.putExtra( "position", position );
		intent.putExtra( "context", context );
		sendBroadcast( intent );
	}
	
}
