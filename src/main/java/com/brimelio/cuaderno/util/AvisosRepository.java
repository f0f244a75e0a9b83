package com.brimelio.cuaderno.util;

import com.brimelio.cuaderno.modelo.Aviso;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Repositorio para obtener los avisos publicados
 * 
 */
public final class AvisosRepository {
	private static AvisosRepository instance;
	private SimpleDateFormat dateFormat;
	private HttpTextClient httpClient;
	
	/**
	 * Lazy singleton without synchronization; concurrent first calls may create two instances.
	 */
	public static AvisosRepository getInstance() {
		if (instance == null) {
			instance = new AvisosRepository();
		}
		return instance;
	}
	
	private AvisosRepository() {
		// The shared SimpleDateFormat gets its pattern changed on every call, so it is not safe
		// across threads.
		this.dateFormat = new SimpleDateFormat();
		this.httpClient = new HttpTextClient();
	}
	
	/**
	 * Obtiene la lista de avisos
	 * 
	 * @param fecha Fecha desde la cual se desean descargar los avisos, null para todos
	 * @return Lista de avisos o null si falla la conexión
	 */
	public final List fetchAvisos(Date fecha) {
		StringBuilder params = new StringBuilder(60);
		params.append(System.getProperty("cuaderno.avisos.url", "https://avisos.example/cdp/datos/avisos.php"));
		
		if (fecha != null) {
			// The literal %20 puts an encoded space between date and time in the query string.
			dateFormat.applyPattern("yyyy-MM-dd'%20'HH:mm:ss");
			params.append("?fecha=");
			params.append(dateFormat.format(fecha));
		}
		
		if ("en".equals(Locale.getDefault().getLanguage())) {
			// The first parameter needs "?" and any later one "&".
			params.append((fecha == null) ? "?" : "&");
			params.append("lang=en");
		}		

		String respuesta = null;
		try {
			respuesta = httpClient.fetch(params.toString());
		} catch (IOException e) {
			LogUtil.error("ConexionAvisos", e);
			return null;
		}
		
		List avisos = new ArrayList();
		if (respuesta != null) {
			// Each entry has the form [id][yyyy-MM-dd HH:mm:ss][title][text]. The title cannot
			// contain "[" and the text cannot contain "]".
			Pattern pat = Pattern
					.compile("\\[(\\d+)\\]\\[(\\d\\d\\d\\d\\-\\d\\d\\-\\d\\d \\d\\d:\\d\\d:\\d\\d)\\]\\[([^\\[]+)\\]\\[([^\\]]+)\\]");
			Matcher match = pat.matcher(respuesta);
			while (match.find()) {
				// Entries whose id or date fail to parse are dropped and do not stop the loop.
				Aviso aviso = parseAviso(match.group(1), match.group(2), match.group(3), match.group(4));
				if (aviso != null) {
					avisos.add(aviso);
				}
			}
		}
		// An empty list means no matches, as distinct from null, which means the connection
		// failed.
		return avisos;
	}

	/**
	 * Obtiene el número de avisos publicados con posterioridad a la fecha especificada.
	 * 
	 * @param fecha Fecha
	 * @return Número de avisos, -1 si falla la conexión
	 */
	public final int fetchAvisosCount(Date fecha) {
		// fecha is required here; a null date makes format throw.
		StringBuilder params = new StringBuilder(60);
		params.append(System.getProperty("cuaderno.avisos.url", "https://avisos.example/cdp/datos/avisos.php"));
		params.append("?numero=numero");
		
		dateFormat.applyPattern("yyyy-MM-dd'%20'HH:mm:ss");
		params.append("&fecha=");
		params.append(dateFormat.format(fecha));
		
		if ("en".equals(Locale.getDefault().getLanguage())) {
			params.append("&lang=en");
		}
		
		int number = 0;
		try {
			// A non-numeric response leaves the count at 0. An I/O failure gives -1.
			number = Integer.parseInt(this.httpClient.fetch(params.toString()));
		} catch (NumberFormatException e) {
		} catch (IOException e) {
			number = -1;
		}
		return number;
	}

	/**
	 * Generar un aviso a partir de los datos especificados.
	 * 
	 * @param idString
	 *            Identificador del aviso
	 * @param fechaString
	 *            Fecha de publicación
	 * @param titulo
	 *            Título del aviso
	 * @param texto
	 *            Texto del aviso
	 * @return {@link Aviso}
	 */
	private Aviso parseAviso(String idString, String fechaString, String titulo, String texto) {
		Aviso aviso = new Aviso();
		try {
			aviso.setId(Integer.parseInt(idString));

			// Uses the plain-space pattern here, unlike the URL-encoded one used for queries.
			this.dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
			aviso.setFecha(this.dateFormat.parse(fechaString));
		} catch (ParseException e) {
			LogUtil.error("ConexionAvisos", e);
			return null;
		} catch (NumberFormatException e) {
			LogUtil.error("ConexionAvisos", e);
			return null;
		}
		aviso.setTitulo(titulo);
		aviso.setTexto(texto);
		return aviso;
	}
}
