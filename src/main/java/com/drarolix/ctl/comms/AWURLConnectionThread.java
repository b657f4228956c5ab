package com.drarolix.ctl.comms;

import android.os.Build;
import android.os.Looper;

import com.drarolix.ctl.util.AWTools;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

import proguard.annotation.Keep;

/**********************************************************************************************
 * The AWURLConnectionThread is a separate thread to carry out communications with an Internet server.
 * The request is set up on the creating thread; the reply is read on this thread.
 *
 * @exclude
 **********************************************************************************************/
@Keep
public class AWURLConnectionThread extends Thread
{	
	URLConnection connection;
	private ByteArrayOutputStream replyBuffer;
	private FileOutputStream fileStream;
	String filePath;
	byte[] data;
	URL url;
	String errorString = null;
	int error;

	boolean isSavingToFile()
	{
		// Null and the empty string both mean the reply goes to replyBuffer.
		return filePath != null && !filePath.equals("");
	}

	/**********************************************************************************************
	 * Disables HTTP keep alive for API versions <= 8.
	 **********************************************************************************************/
	private void configureKeepAlive() 
	{
	    // The property is process-wide, so it affects every later HTTP connection in the app, not
	    // just this one.
	    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) 
	    {
	        System.setProperty("http.keepAlive", "false");
	    }
	}
	
	@Keep
	AWURLConnectionThread()
	{
 		configureKeepAlive();
		error = 0;
	}

	/**********************************************************************************************
	 * Opens an HttpConnection to a URL.
	 * Called by the native engine code to initialise this thread before running it.
	 * @param urlString - String containing the URL to be used.
	 * @param type - String that will be used as the request method
	 * @param data - if not null, this provides a byte array to be sent with the URL
	 * @param filePath - if the reply is to be saved to a file, a path to that file. Otherwise this is null or "".
	 * @return True if the connection was opened.
	 **********************************************************************************************/
	@Keep
	public boolean createRequest( String urlString, String type, byte[] data, String filePath )
	{
		try
		{
			url = new URL( urlString );
			AWTools.trace( 1, "m_url " + url);
		}
		catch ( MalformedURLException e )
		{
			AWTools.trace( 9, "COMMERROR_BADURL " + urlString );
			// A bad URL sets error 2 and leaves connection null.
			error = 2;
			return false;
		}

		try
		{
			// The connection is opened on the calling thread; any request data is written, and the
			// reply read, on the thread started by sendRequest, so that headers can be added before.

			connection = url.openConnection();
			AWTools.trace( 1, "AWURLConnectionThread.createRequest: openConnection" );
			HttpURLConnection conn = (HttpURLConnection)connection;
			if (type != null)
				conn.setRequestMethod( type );

			if (data != null)
			{
				connection.setDoOutput( true );
			}
			this.data = data;
			// The file is created, or truncated if it exists, as soon as the request is set up,
			// before any reply arrives.
			this.filePath = filePath;
			if (isSavingToFile())
			{
				fileStream = new FileOutputStream( this.filePath );
			}
			else
			{
				replyBuffer = new ByteArrayOutputStream();
			}
		}
		catch( IOException e )
		{
			e.printStackTrace();
			AWTools.trace( 9, "COMMERROR_FAILEDSEND" );
			error = 4;
			return false;
		}

		return true;
	}

	/**********************************************************************************************
	 * Sets a property on the header of this connection.
	 * <br>
	 * Called by the native engine code to set up the header before reading back the reply data.
	 * <br>
	 * Can be called several times for the entire set of properties.
	 * @param name - String containing the name of the property.
	 * @param value - String containing the value of the property.
	 * @return True if the property was added.
	 **********************************************************************************************/
	@Keep
	public boolean addRequestProperty( String name, String value )
	{
		((HttpURLConnection)connection).setRequestProperty( name, value );
		return true;
	}

	/**********************************************************************************************
	 * Post the header data, if there is any, to the server, and then retrieve the reply.
	 * Called by the native engine code after establishing request and all properties.
	 * <br>
	 * Spawns a new thread to receive the data, and immediately exits with a true
	 * value unless there is an exception.
	 * @return True if the thread was started.
	 **********************************************************************************************/
	@Keep
	public boolean sendRequest()
	{
		boolean success = false;

		// A failed createRequest leaves error non-zero, so the thread is never started and
		// getError reports that code. A second start throws, which leaves error unchanged but sets
		// errorString.
		if( error == 0 )
		{
			try
			{
				start();
				success = true;
			}
			catch ( Exception e )
			{
				e.printStackTrace();
				errorString = e.getMessage();
			}
		}

		return success;
	}

	/**********************************************************************************************
	 * Read the incoming data from the connection, putting it into a data buffer or file.
	 * <br>
	 * Runs on the thread started by sendRequest.
	 * Sets the error code if the data could not be read.
	 **********************************************************************************************/
	@Override // Thread
	@Keep
	public void run()
	{
		// Reading on the main looper is refused with error 8. This only happens when run is called
		// directly instead of through start.
		if( Looper.myLooper() == Looper.getMainLooper() )
		{
			AWTools.trace( 9, "AWURLConnectionThread.run: COMMERROR Running on Main Thread" );
			error = 8;
		}
		else
		{
			Thread.currentThread().setName( "AWURLConnectionThread" );

			try {
				AWTools.trace( 1, "AWURLConnectionThread.run: About to connect" );
				if (data != null)
				{
					OutputStream output = connection.getOutputStream();
					output.write( data );
					output.close();
				}
				connection.connect();
				HttpURLConnection httpConnection = (HttpURLConnection)connection;
				int responseCode = httpConnection.getResponseCode();
				// Only 200 reads a body. Any other code, including other 2xx codes, sets an error
				// instead.
				if( responseCode == HttpURLConnection.HTTP_OK )
				{
					AWTools.trace( 1, "AWURLConnectionThread.run: About to get input stream" );
					FilterInputStream is = new BufferedInputStream( connection.getInputStream() );

					int grab;
					byte[] buffer = new byte[ 1024 ];

					// On older Android versions, detect a gzip-compressed reply and decompress it.
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) 
					{
						// The leading bytes are read and pushed back so that the gzip or plain
						// reader still sees the stream from its start.
						PushbackInputStream pb = new PushbackInputStream(is, 2); //we need a pushbackstream to look ahead
						byte [] header = new byte[2];
						int headerLength = pb.read(header); //reading up to two bytes
						if (headerLength > 0)
							pb.unread(header, 0, headerLength); //pushing back the bytes read
						// GZIP_MAGIC is 0x8b1f, stored little-endian, so a gzip reply starts with
						// 0x1f then 0x8b.
						if(header[0] == (byte) (GZIPInputStream.GZIP_MAGIC) && header[1] == (byte) (GZIPInputStream.GZIP_MAGIC >> 8))
						{
							is = new GZIPInputStream(pb);
						}
						else
						{
							is = pb;
						}
					}

					AWTools.trace( 1, "About to read" );
					try
					{
						// read returns -1 only at end of stream, so a 0-byte read just loops
						// again.
						while( (grab = is.read( buffer )) >= 0 )
						{
							if (isSavingToFile())
							{
								fileStream.write( buffer, 0, grab );
							}
							else 
							{
								replyBuffer.write( buffer, 0, grab );
							}
						}

						AWTools.trace( 1, "AWURLConnectionThread.run: EOF" );
					}
					finally
					{
						is.close();
						httpConnection.disconnect();
						// replyBuffer is left open for getReplyData. Only the file stream needs
						// closing.
						if (isSavingToFile())
							fileStream.close();
					}
				}
				else
				{
					AWTools.trace( 9, "COMMERROR_FAILEDSEND " +
						"responseCode: " + responseCode );
					// Codes 400 to 499 give error 7. 3xx, 5xx and any other codes give error 4.
					if( responseCode >= HttpURLConnection.HTTP_BAD_REQUEST &&
						responseCode < HttpURLConnection.HTTP_INTERNAL_ERROR )
					{
						error = 7;
					}
					else
					{
						error = 4;
					}
				}
			}
			catch( SocketException e )
			{
				// SocketException is an IOException, so this catch must stay before the
				// IOException one.
				AWTools.trace( 9, "AWURLConnectionThread.run: COMMERROR_FAILEDTOOPENSOCKET" );
				error = 14;
				errorString = e.getMessage();
				e.printStackTrace();
			}
			catch( IOException e )
			{
				AWTools.trace( 9, "AWURLConnectionThread.run: COMMERROR_FAILEDREAD" );
				error = 8;
				errorString = e.getMessage();
				e.printStackTrace();
			}
			catch( Exception e )
			{
				AWTools.trace( 9, "AWURLConnectionThread.run: COMMERROR_FAILEDREAD" );
				error = 8;
				errorString = e.getMessage();
				e.printStackTrace();
			}
			finally
			{
				// Also after an error code or a failed read: the reply file is closed and the
				// connection released.
				((HttpURLConnection)connection).disconnect();
				if (isSavingToFile())
					try { fileStream.close(); } catch (IOException e) { }
			}
		}
	}

	/**********************************************************************************************
	 * Called by the native engine code after the run() thread terminates or the thread returns false
	 * from sendRequest().
	 * @return the error code.
	 **********************************************************************************************/
	@Keep
	public int getError()
	{
		return error;
	}

	/**********************************************************************************************
	 * Returns the message of the last error.
	 * @return String containing the message of the error.
	 **********************************************************************************************/
	@Keep
	public String getErrorString()
	{
		return errorString;
	}

	/**********************************************************************************************
	 * Returns a byte array with the contents of the reply.
	 * Intended to be called from native engine code after the connection thread has terminated without error.
	 * @return byte array containing the data retrieved from the server, or null if the reply was saved to a file.
	 **********************************************************************************************/
	@Keep
	public byte[] getReplyData()
	{
		try
		{
			if (!isSavingToFile()) 
			{
				// toByteArray returns a copy. Calling this before the thread finishes returns only
				// what has arrived so far.
				byte[] data = replyBuffer.toByteArray();
				AWTools.trace( 1, "AWURLConnectionThread.getReplyData: returning " + data.length + " bytes" );
				return data;
			}
		}
		catch( Exception e )
		{
			AWTools.trace( 8, "getReplyData failed" );
			e.printStackTrace();
		}

		// Also returned when the reply was saved to a file.
		return null;
	}
}
