/*
 * Uploads a local image file as the user's avatar, as a multipart POST with the stored session
 * value sent as the Cookie header. A 204 reply counts as success; any other status, and any
 * protocol, parse or I/O error, becomes a RequestException. Only after that succeeds, a second
 * POST to the same address is opened with HttpURLConnection, its first response line is logged,
 * and its I/O errors are logged rather than thrown. The method always returns null.
 */
package app.requests;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public class AvatarUploadRequest implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request)
			throws exception.RequestException {

		// A new client is built on every call, and the finally block below shuts down its
		// connection manager on both the success and the failure paths.
		HttpClient httpclient = new DefaultHttpClient();

		try {

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

			//Get the session ID from the preferences table
			String sessionID = settings.getString("sessionID", null);

			// The value must be an absolute file-scheme URI string, because File(URI) throws
			// IllegalArgumentException for any other kind, and that exception is not caught here.
			String userImageURI = request.getString("userImageURI");

			// specify the URL you want to post to
			httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpPost httppost = new HttpPost(network.HttpRequest.resolve("https://dicegame.example/services/user/avatar"));
			
			// The whole preference value becomes the Cookie header, so it must already be in
			// name=value form, which is what LoginRequest stores under "sessionID".
			httppost.addHeader("Cookie",  sessionID);

			File file = new File(URI.create(userImageURI));

			MultipartEntityBuilder me = MultipartEntityBuilder.create();
			me.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			// A single part named "file" carries the image bytes.
			me.addPart("file", new FileBody(file));
			httppost.setEntity(me.build());

			SchemeRegistry registry = httpclient.getConnectionManager().getSchemeRegistry(); 

			registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			// make POST request to the given URL
			HttpResponse response = httpclient.execute(httppost);

			//Notify the caller
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT) {

			} else {

				// Any status other than 204 fails, even 200 OK.
				throw new exception.RequestException();
			}

			httpclient.getConnectionManager().shutdown();                                  

		}catch (ClientProtocolException e) {
			//Notify the caller
			throw new exception.RequestException(e);
		} catch (ParseException e) {
			//Notify the caller
			throw new exception.RequestException(e);
		} catch (IOException e) {
			//Notify the caller
			throw new exception.RequestException(e);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		
		
		// Reached only when the first upload returned 204, since each failure above is rethrown.
		try {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

			//Get the session ID from the preferences table
			String sessionID = settings.getString("sessionID", null);
			String userImageURI = request.getString("userImageURI");
			
			URL url = new URL(network.HttpRequest.resolve("https://dicegame.example/services/user/avatar"));
			HttpURLConnection http = (HttpURLConnection) url.openConnection();
			try {

				http.setDoInput(true);
				http.setRequestMethod("POST");

				http.setDoOutput(true);
				http.connect();

				File file = new File(URI.create(userImageURI));
				
				MultipartEntityBuilder me = MultipartEntityBuilder.create();
				me.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
				me.addPart("file", new FileBody(file));
				
				// HttpURLConnection.getInputStream throws IOException for an error status, and the
				// catch below logs it.
				Scanner s = new Scanner(http.getInputStream());
				Log.e("ImageUploader", "Error uploading image: " + s.nextLine());
				s.close();
			} finally {
				http.disconnect();
			}
			
		} catch (IOException e) {
			Log.e("ImageUploader", "Error uploading image", e); 
		}


		// No result bundle is returned, so the caller can only tell success by the absence of an
		// exception.
		return null;
	}

}
