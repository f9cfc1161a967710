/*
 * Sends one POST built from the packet and turns the answer body into a result bean through the
 * parser. Without an upload map, the data map is sent URL-encoded; with one, each data field and
 * then each upload becomes a multipart part. The body is read as UTF-8, its BOM is stripped, and
 * it is parsed. Any exception, including a null parse result, produces a code-801 bean, and the
 * connection is always disconnected.
 */
package com.norlevel.protocolbase;

import com.norlevel.utils.BOMUTF8Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * One POST of the packet: a form, or multipart when the packet has an upload map. The answer is
 * read as UTF-8 and parsed; any failure gives a bean with code 801.
 */
public class HttpRunBase implements HttpThread.IHttpRunnable {

	private static final String BOUNDARY = "----NorlevelFormBoundary7MA4YWxk";

	private final String httpAdress;
	private final IHttpPacketBase packets;
	private final IHttpParserBase parser;

	public HttpRunBase(String httpAdress, IHttpPacketBase packets, IHttpParserBase parser) {
		this.httpAdress = httpAdress;
		this.packets = packets;
		this.parser = parser;
	}

	@Override
	public HttpResultBeanBase onRun() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(httpAdress).openConnection();
			// Allows 15 seconds to connect and 60 seconds to read.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			IdentityHashMap<String, Object> files = packets.getUploadPacket();
			if (files == null) {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> e : packets.getDataPacket().entrySet()) {
					if (sb.length() > 0)
						sb.append('&');
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				}
				OutputStream out = conn.getOutputStream();
				out.write(sb.toString().getBytes("UTF-8"));
				out.close();
			} else {
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				OutputStream out = conn.getOutputStream();
				for (Map.Entry<String, String> e : packets.getDataPacket().entrySet()) {
					writePart(out, e.getKey(), e.getValue());
				}
				// Several entries may share one name: the map compares keys by identity.
				for (Map.Entry<String, Object> e : files.entrySet()) {
					// Upload values that are not Files are written as plain text fields.
					writePart(out, e.getKey(), e.getValue());
				}
				// The closing boundary ends with two dashes, which marks the last part.
				out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
				out.close();
			}
			// HttpURLConnection throws here for an error status, and the catch turns that into
			// code 801.
			String text = new String(readAll(conn.getInputStream()), "UTF-8");
			// The BOM is removed first so it does not reach the parser ahead of the first
			// character.
			HttpResultBeanBase bean = parser.parserResult(BOMUTF8Utils.DelBOMUTF8(text));
			if (bean == null)
				throw new IOException("empty answer");
			return bean;
		} catch (Exception e) {
			HttpResultBeanBase bean = new HttpResultBeanBase();
			bean.setCode(IResultCode.CODE_801);
			bean.setMsg("网络连接失败，请检查网络后重试");
			return bean;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static void writePart(OutputStream out, String name, Object value) throws Exception {
		// Each part opens with the boundary line and its field name.
		StringBuilder head = new StringBuilder("--").append(BOUNDARY).append("\r\n")
				.append("Content-Disposition: form-data; name=\"").append(name).append('"');
		if (value instanceof File) {
			File file = (File) value;
			// A File part sends the file's name and then its raw bytes, which are read fully into
			// memory.
			head.append("; filename=\"").append(file.getName()).append("\"\r\n")
					.append("Content-Type: application/octet-stream\r\n\r\n");
			out.write(head.toString().getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			out.write(readAll(in));
		} else {
			head.append("\r\n\r\n").append(value == null ? "" : String.valueOf(value));
			out.write(head.toString().getBytes("UTF-8"));
		}
		// A CRLF ends every part, before the next boundary.
		out.write("\r\n".getBytes("UTF-8"));
	}

	private static byte[] readAll(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Copies in 8 KB chunks until the end of the stream, and closes the stream even on
			// failure.
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}
}
