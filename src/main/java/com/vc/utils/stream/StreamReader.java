/*
 * Static helpers that drain an InputStream into a String, a byte array or a file, or copy it into
 * an OutputStream, reading by line or in 1024-byte chunks. stringFromStream and streamToFile close
 * the input themselves, while streamToBytes and copyStream leave that to the caller. closeStream
 * is the shared closer that accepts null and logs failures instead of throwing.
 */
package com.vc.utils.stream;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class StreamReader {

	/**
	 * Reads line by line and appends "\n" after each line whatever terminator the source used,
	 * including after a last line that had none, so "a\r\nb" gives "a\nb\n". An empty stream gives
	 * "", a read failure gives null, and the stream is closed in both cases.
	 */
	public static String stringFromStream( final InputStream is ) {
		InputStreamReader inputStreamReader = new InputStreamReader( is );
		BufferedReader bufferedReader = new BufferedReader( inputStreamReader );
		StringBuilder stringBuilder = new StringBuilder();
		try {
			String bufferedStrChunk;
			while ( (bufferedStrChunk = bufferedReader.readLine()) != null ) {
				stringBuilder.append( bufferedStrChunk );
				stringBuilder.append( "\n" );
			}
		} catch ( IOException ex ) {
			ex.printStackTrace();     
			// Marks the failure so that partly read text is not returned.
			stringBuilder = null;
		}
		try {
			is.close();
		} catch ( IOException e ) {
			e.printStackTrace();
		}
		return stringBuilder == null ? null : stringBuilder.toString();
	}

	/**
	 * Collects bytes until end of stream. On an IOException the bytes read up to that point are
	 * returned rather than null.
	 */
	public static byte[] streamToBytes( final InputStream is ) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream( 1024 );
		byte[] data = new byte[1024];
		int nRead;

		try {
			while ( (nRead = is.read( data )) >= 0 ) {
				buffer.write( data, 0, nRead );
			}
		} catch ( IOException e ) {
			e.printStackTrace();
		}   

		byte result[] = buffer.toByteArray();
		try {
			buffer.close();
		} catch ( IOException e ) {
			e.printStackTrace();
		}  

		return result;
	}

	/**
	 * Replaces f with the stream's content. Once the output is opened, or fails to open, the input
	 * stream is closed. A read or write failure deletes the partly written file.
	 */
	public static void streamToFile( final InputStream is, File f ) {
		// write the inputStream to a FileOutputStream
		if ( f.exists() ) {
			f.delete();
		}
		// If the delete above failed, f still exists and the method returns without writing and
		// without closing the input.
		if ( !f.exists() ) {
			try {
				f.createNewFile();
			} catch ( IOException e ) {
				e.printStackTrace();
			}
			FileOutputStream out = null;
			try {
				out = new FileOutputStream( f );
			} catch ( FileNotFoundException e ) {
				e.printStackTrace();
				StreamReader.closeStream( is );
				return;
			}

			byte[] buf = new byte[1024];
			int len;
			try {
				while( (len = is.read( buf )) > 0 ) {
					out.write( buf, 0, len );
				}
			} catch ( IOException e ) {
				e.printStackTrace();
				f.delete();
			}  finally {
				StreamReader.closeStream( is );
				StreamReader.closeStream( out );
			}
		}
	}

	/**
	 * Accepts null and only logs close failures, so it can sit in finally blocks without a nested
	 * try.
	 */
	public static <T extends Closeable> void closeStream( T stream ) {
		if ( stream != null ) {
			try {
				stream.close();
			} catch ( IOException e ) {
				Log.e( StreamReader.class.getSimpleName(), "closeStream: ", e );
			}
		}
	}
	
	/**
	 * Unlike the helpers above, lets I/O errors propagate to the caller and closes neither stream.
	 */
	public static void copyStream( final InputStream in, final OutputStream os ) throws IOException {
		byte[] buf = new byte[1024];

		int len;
		while( (len = in.read( buf )) != -1 ) {
			os.write( buf, 0, len );
		}
	}
}
