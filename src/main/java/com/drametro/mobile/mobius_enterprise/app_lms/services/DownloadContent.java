/*
 * Downloads a course file over HTTP as a foreground IntentService, stores it encrypted, then
 * queues UnzipCourseService to unpack it. Each queued intent carries a link, course id, type, list
 * position and an optional caller tag. A CourseDownloadStatus row for the course tracks progress:
 * 1 while downloading, 2 after success, 0 after any failure. Progress and errors go out as
 * broadcasts tagged with the position and caller. The open connection and stream live in fields
 * shared by GetInputStream, the read step, CloseHttpStreams and the finally block, so the
 * connection must be opened before anything reads from it.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Course;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseDownloadStatus;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.EncryptionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

public class DownloadContent extends IntentService
{
	/**
	 * Null only when the request carries public_digital_library_download_flag 1; any other missing
	 * course ends the request early.
	 */
	private Course					course;
	/**
	 * The "context" extra of the current request, copied into every broadcast so listeners can
	 * tell which screen started the download; may be null.
	 */
	private String					caller;
	private SharedPreferenceManager	mSharedPreferenceManager;
	
	public static final int			TIMEOUT		= 60000; // 1 minute
	private NotificationManager		mManager;
	
	private int						NOTIFICATION	= 1;			// each notification should use a different id
	/**
	 * Set by GetInputStream for the current request, since IntentService runs one intent at a time
	 * on a single worker thread.
	 */
	private InputStream				mInputStream;
	private HttpURLConnection		mHttpURLConnection;
	/**
	 * Key passed to EncryptionUtils; stays null when getEncryptionString throws in onCreate.
	 */
	private String					mSecurekey;
	
	private long					courseId;
	/**
	 * Status rows for courseId, loaded in onHandleIntent before either flag helper runs; both
	 * helpers use element 0, so the list must not be empty.
	 */
	List<CourseDownloadStatus>		records;
	private String					prefName	= "Course_" + String.valueOf( courseId );
	
	public DownloadContent()
	{
		super( "DownloadContent" );
	}
	
	/**
	 * Runs once per service instance before the first queued intent. A key lookup failure is
	 * reported with position 0, because no request has been read yet.
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		mManager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
		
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
			BroadcastError( e.getMessage(), 0 );
		}
		
		startForeground( this.NOTIFICATION, this.GetNotification() );
	}
	
	/**
	 * An HTTP error status makes getInputStream throw an IOException (FileNotFoundException for
	 * 404), which onHandleIntent maps to an error broadcast.
	 */
	private void GetInputStream( String link ) throws IOException
	{
		URL url = new URL( link );
		mHttpURLConnection = (HttpURLConnection) url.openConnection();
		// Connecting and each read are bounded by TIMEOUT (60000 ms = 1 minute), so a server that
		// stops sending ends the download with a SocketTimeoutException.
		mHttpURLConnection.setConnectTimeout( DownloadContent.TIMEOUT );
		mHttpURLConnection.setReadTimeout( DownloadContent.TIMEOUT );
		mHttpURLConnection.connect();
		
		mInputStream = mHttpURLConnection.getInputStream();
	}
	
	/**
	 * Called only on the success path; the finally block in onHandleIntent releases the same
	 * objects again.
	 */
	private void CloseHttpStreams() throws IOException
	{
		mHttpURLConnection.disconnect();
		mInputStream.close();
	}
	
	/**
	 * Marks the loaded record as downloading (1); the course id argument is not read, the record
	 * comes from the records field.
	 */
	private void setCourseDownloadFlags( long courseId )
	{
		records.get( 0 ).downloadStatus = 1;
		records.get( 0 ).save();
	}
	
	/**
	 * true gives status 2 (downloaded), false gives 0 (not downloaded); either way the row is
	 * saved at once.
	 */
	private void unsetCourseDownloadFlags( long courseId, boolean set )
	{
		if( set )
		{
			Log.d( "unsetCourseDownloadFlags", "downloaded" );
			records.get( 0 ).downloadStatus = 2;
		}
		else
		{
			Log.d( "unsetCourseDownloadFlags", "not downloaded" );
			records.get( 0 ).downloadStatus = 0;
		}
		
		records.get( 0 ).save();
	}
	
	/**
	 * Missing extras (link aside) or no stored login end the request quietly, with no broadcast
	 * and no status change.
	 */
	@Override
	protected void onHandleIntent( @Nullable Intent intent )
	{
		if( intent == null )
		{
			return;
		}
		String link = intent.getStringExtra( "link" );
		// The login id comes from the "user" preferences, not from the intent, and names the
		// per-user download folder.
		String email = this.getSharedPreferences( "user", Context.MODE_PRIVATE ).getString( "loginID", null );
		if( email == null )
		{
			return;
		}
		// -1 is the sentinel for "extra absent", so a real id of -1 cannot be downloaded.
		long id = intent.getLongExtra( "id", -1 );
		if( id == -1 )
		{
			// the id may have been sent as an int
			id = intent.getIntExtra( "id", -1 );
			if( id == -1 )
			{
				return;
			}
		}
		Log.d( "LMSAPP", "id: " + id );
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
		caller = intent.getStringExtra( "context" );
		
		if( caller != null )
		{
			Log.d( "DownloadContent::caller", caller );
		}
		
		courseId = id;
		course = Course.findById( Course.class, courseId );
		
		int public_digital_library_download_flag = intent.getIntExtra( "public_digital_library_download_flag", -1 );
		
		if( course == null )
		{
			Log.d( "DownloadContent::onHandleIntent", "course not found" );
			if( public_digital_library_download_flag != 1 )
			{
				Log.d( "DownloadContent::onHandleIntent", "returning" );
				return;
			}
		}
		
		FileOutputStream fileOutputStream = null;
		try
		{
			// When no status row exists, one is inserted and the query is run again, so
			// records.get(0) below always has a row.
			records = CourseDownloadStatus.findWithQuery( CourseDownloadStatus.class,
					"SELECT * FROM course_download_status WHERE course_id = ?", String.valueOf( courseId ) );
			// records.size() should be always less than equal to 1.
			if( records.size() == 0 )
			{ // download status not found
				// Timestamps are in seconds since the epoch.
				CourseDownloadStatus downloadStatus = new CourseDownloadStatus( courseId, 0,	// is downloaded = 0
						System.currentTimeMillis() / 1000, System.currentTimeMillis() / 1000 );
				downloadStatus.save();
				records = CourseDownloadStatus.findWithQuery( CourseDownloadStatus.class,
						"SELECT * FROM course_download_status WHERE course_id = ?", String.valueOf( courseId ) );
			}
			
			// Status 1 is saved before the network is touched, so every failure below can reset it
			// to 0.
			setCourseDownloadFlags( courseId );
			
			Log.d( "DownloadContent:", link );
			Log.d( "DownloadContent:", String.valueOf( position ) );
			
			GetInputStream( link );
			// The connection is already open here; if file creation fails, the finally block still
			// disconnects it.
			fileOutputStream = getFileOutputStream( email, id, type );
			if( fileOutputStream == null )
			{
				Log.d( "FileOutput:", "null" );
				
				this.unsetCourseDownloadFlags( id, false );
				
				BroadcastError( getString( R.string.error_creating_course_directory ), position );
				return;
			}
			ReadInputStreamAndSaveEncryptedFile( position, fileOutputStream );
			// The file is flushed and closed before the unzip service is queued, so that service
			// reads the complete file.
			fileOutputStream.flush();
			fileOutputStream.close();
			CloseHttpStreams();
			Log.d( "DownloadContent:", "closed http stream" );
			UnzipCourse( email, id, type, position, caller );
			Log.d( "DownloadContent:", "stopping service" );
			
			// startService returns without waiting, so status 2 is saved once unzipping is queued,
			// not once it finishes.
			this.unsetCourseDownloadFlags( id, true );
			
			this.stopForeground( true );
		}
		catch( ConnectException e )
		{
			// ConnectException is a SocketException, and the Java compiler rejects a subclass
			// catch placed after its supertype, so the specific cases must stay above
			// SocketException and IOException.
			e.printStackTrace();
			
			Log.d( "DownloadContent:", "1" );
			
			this.unsetCourseDownloadFlags( id, false );
			
			BroadcastError( "java.net.ConnectException", position );
			// Only the foreground state ends here; IntentService stops itself once no more intents
			// are queued, so the queued downloads still run.
			this.stopForeground( true );
		}
		catch( SocketTimeoutException e )
		{
			e.printStackTrace();
			Log.d( "LMSAPP", "1 Exception: " + e );
			Log.d( "DownloadContent:", "2" );
			
			this.unsetCourseDownloadFlags( id, false );
			
			BroadcastError( "java.net.SocketTimeoutException", position );
			this.stopForeground( true );
		}
		catch( UnknownHostException e )
		{
			e.printStackTrace();
			Log.d( "LMSAPP", "2 Exception: " + e );
			Log.d( "DownloadContent:", "3" );
			
			this.unsetCourseDownloadFlags( id, false );
			
			BroadcastError( "java.net.UnknownHostException", position );
			this.stopForeground( true );
		}
		catch( FileNotFoundException e )
		{
			// Can come from getInputStream on a 404 or from opening the output file.
			e.printStackTrace();
			Log.d( "LMSAPP", "3 Exception: " + e );
			Log.d( "DownloadContent:", "4" );
			
			this.unsetCourseDownloadFlags( id, false );
			
			BroadcastError( "FileNotFoundException", position );
			this.stopForeground( true );
		}
		catch( SocketException e )
		{
			e.printStackTrace();
			Log.d( "LMSAPP", "4 Exception: " + e );
			Log.d( "DownloadContent:", "5" );
			
			this.unsetCourseDownloadFlags( id, false );
			
			BroadcastError( "java.net.SocketException", position );
			this.stopForeground( true );
		}
		catch( IOException e )
		{
			// Any other I/O failure gets a readable message instead of a class name.
			Log.d( "LMSAPP", "5 Exception: " + e );
			Log.d( "DownloadContent:", "6" );
			
			this.unsetCourseDownloadFlags( id, false );
			
			BroadcastError( "Internet Connection Problem. Please try later..", position );
			e.printStackTrace();
			this.stopForeground( true );
		}
		catch( Exception e )
		{
			// Also catches runtime exceptions and the checked Exception that
			// EncryptionUtils.encrypt declares.
			Log.d( "LMSAPP", "6 Exception: " + e );
			Log.d( "DownloadContent:", "7" );
			
			// The status is reset and the failure is broadcast, so listeners end their progress.
			this.unsetCourseDownloadFlags( id, false );
			
			BroadcastError( e.toString(), position );
			e.printStackTrace();
			this.stopForeground( true );
		}
		finally
		{
			// The file and the connection are released on every path, also when the download fails.
			try
			{
				if( fileOutputStream != null )
				{
					fileOutputStream.close();
				}
				if( mHttpURLConnection != null )
				{
					mHttpURLConnection.disconnect();
				}
				if( mInputStream != null )
				{
					mInputStream.close();
				}
			}
			catch( IOException e )
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * EncryptionUtils reads the shared input stream to its end; each progress string it reports is
	 * rebroadcast with this request's position.
	 */
	private void ReadInputStreamAndSaveEncryptedFile( final int position, FileOutputStream outputStream ) throws Exception
	{
		Log.d( "ReadInput:", "in" );
		// reading InputStream and save to FileOutputStream encrypted with the secure key
		EncryptionUtils.encrypt( mSecurekey, mInputStream, outputStream, new EncryptionUtils.onDownloadProgressListner()
		{
			@Override
			public void sendProgress( String progress )
			{
				BroadcastProgress( progress, position );
			}
		} );
	}
	
	/**
	 * Plain copy in 4096-byte chunks, reporting whole KiB: after three full reads totalBytesRead
	 * is 12288, sent as "12".
	 */
	private void ReadInputStreamAndSaveFile( final int position, FileOutputStream outputStream ) throws Exception
	{
		int BUFFER_SIZE = 4096;
		byte[] byteArray = new byte[BUFFER_SIZE];
		int readBytes = 0, totalBytesRead = 0;
		while( ( readBytes = mInputStream.read( byteArray ) ) != -1 )
		{
			outputStream.write( byteArray, 0, readBytes );
			totalBytesRead += readBytes;
			BroadcastProgress( String.valueOf( totalBytesRead / 1024 ), position );
		}
	}
	
	/**
	 * Type 2 writes to <external storage>/Download/<email>/<id>.zip; any other type writes to <app
	 * dir for email>/<id>/<id>.zip, for example .../42/42.zip for course 42. Returns null when a
	 * folder cannot be made.
	 */
	@Nullable
	private FileOutputStream getFileOutputStream( String email, long courseId, int type ) throws FileNotFoundException
	{
		FileOutputStream fileOutputStream = null;
		File courseFile;
		String path;
		if( type == 2 )
		{ // non-SCORM course, saved on external storage
			path = Environment.getExternalStorageDirectory().getPath() + "/Download/" + email;
			File userFolder = new File( path );
			if( !userFolder.isDirectory() )
			{
				// mkdir creates one level only, so the Download folder must already exist.
				if( !userFolder.mkdir() )
				{
					//makedir fail
					//permission denied
					Log.d( "LMSAPP", "Permission denied cannot create directory" );
					return null;
				}
			}
			path += "/" + String.valueOf( courseId ) + ".zip";
			fileOutputStream = new FileOutputStream( path );
		}
		else
		{
			// create directory for current user if not present
			File userFolder = getApplicationContext().getDir( email, Context.MODE_PRIVATE );
			if( !userFolder.exists() )
			{
				Log.d( "DC:", "userfolder no" );
				if( !userFolder.mkdir() )
				{
					//makedir fail
					Log.d( "DC:", "mkdir no" );
					return null;
				}
			}
			// create directory for current course if not present
			File courseFolder = new File( userFolder, String.valueOf( courseId ) );
			if( !courseFolder.exists() )
			{
				Log.d( "DC:", "coursef no" );
				if( !courseFolder.mkdir() )
				{
					Log.d( "DC:", "course mkdir no" );
					return null;
				}
			}
			// The folder is named after the course id, so the zip is named <id>.zip.
			courseFile = new File( courseFolder, courseFolder.getName() + ".zip" );
			fileOutputStream = new FileOutputStream( courseFile.getAbsolutePath() );
			path = courseFile.getAbsolutePath();
			Log.d( "DCpath:", path );
		}
		
		return fileOutputStream;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Cancel the persistent notification.
		mManager.cancel( NOTIFICATION );
	}
	
	/**
	 * Posts the notification itself and returns it for startForeground; tapping it opens
	 * MainActivity.
	 */
	private Notification GetNotification()
	{
		CharSequence text;
		Notification notification;
		PendingIntent pendingIntent;
		Intent intent;
		
		text = "Downloading course...";
		intent = new Intent( this, MainActivity.class );
		pendingIntent = PendingIntent.getActivity( this, 0, intent, 0 );
		
		notification = new Notification.Builder( this ).setSmallIcon( R.drawable.download ).setTicker( text )
				.setWhen( System.currentTimeMillis() ).setContentTitle( getText( R.string.app_name ) )
				.setContentText( text ).setContentIntent( pendingIntent ).build();
			
		// Send the notification.
		mManager.notify( NOTIFICATION, notification );
		
		return notification;
	}
	
	private void BroadcastProgress( String progress, int position )
	{
		Intent intent = new Intent();
		intent.setAction( "course_download_progress" );
		intent.putExtra( "progress", progress );
		intent.putExtra( "position", position );
		intent.putExtra( "context", caller );
		if( caller != null )
		{
			Log.d( "BroadcastProgress", caller );
		}
		sendBroadcast( intent );
	}
	
	/**
	 * Used for every failure, including folder creation, not only network errors; error_code is
	 * either an exception name or a message.
	 */
	private void BroadcastError( String errorCode, int position )
	{
		Intent intent = new Intent();
		intent.setAction( "network_error" );
		intent.putExtra( "error_code", errorCode );
		intent.putExtra( "position", position );
		intent.putExtra( "context", caller );
		sendBroadcast( intent );
	}
	
	/**
	 * The id goes in as a long, which matches UnzipCourseService reading it with getLongExtra.
	 */
	private void UnzipCourse( String email, long id, int type, int position, String context )
	{
		Intent unzip_course_service = new Intent( this.getApplicationContext(), UnzipCourseService.class );
		unzip_course_service.putExtra( "email", email );
		unzip_course_service.putExtra( "id", id );
		unzip_course_service.putExtra( "type", type );
		unzip_course_service.putExtra( "position", position );
		if( context != null )
		{
			unzip_course_service.putExtra( "context", context );
		}
		
		this.startService( unzip_course_service );
	}
}
