package com.brimelio.cuaderno.util;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Cliente para recuperar texto de una URL
 * 
 */
public final class HttpTextClient {
	private final OkHttpClient client;

	public HttpTextClient() {
		client = new OkHttpClient();
	}

	/**
	 * Conecta con la URL proporcionada.
	 * 
	 * @param url
	 *            Dirección a la que se conectará
	 * @param enc
	 *            Codificación de la respuesta
	 * @return Respuesta del servidor
	 * @throws IOException Si se produce un error de entrada/salida
	 */
	public final String fetch(String url, String enc) throws IOException {
		Request request = new Request.Builder().url(url).build();

        Response response = client.newCall(request).execute();
		// The status code is not checked, so an error page body is read as text.
		return readStream(response.body().byteStream(), enc);
	}
	
	public final String fetch(String url) throws IOException {
		// The one-argument form decodes the response as ISO-8859-1.
		return fetch(url, "ISO-8859-1");
	}

	/**
	 * Lee un InputStream y lo pasa a un String
	 * 
	 * @param in
	 *            InputStream cargado a partir de una conexión
	 * @param enc
	 *            Codificación del stream
	 * @return String leido con la fuente
	 */
	private static String readStream(InputStream in, String enc) {
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		try {
			// An unknown encoding name shows up as an IOException, which is logged, and the result
			// is an empty string.
			reader = new BufferedReader(new InputStreamReader(in, enc));
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Line endings are normalised to "\n" and the final one is removed, so "a\r\nb\n"
				// becomes "a\nb".
				sb.append(line).append("\n");
			}
			if (sb.length() > 0) {
				// Quitar el último \n
				sb.deleteCharAt(sb.length() - 1);
			}
		} catch (IOException e) {
			LogUtil.error("ConexionAvisos", e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
			}
		}
		// Read errors are logged, and whatever text was read before the error is still returned.
		return sb.toString();
	}
}
