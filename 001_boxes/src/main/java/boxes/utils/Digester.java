/*
 * Computes MD5 and SHA-1 digests of strings and files and renders them as lowercase hex. Each file
 * variant checks the file, opens a stream and hands it to the stream variant. That variant reads
 * the stream in 16 KB chunks, closes it and hex-encodes the digest. Exceptions are caught and
 * turned into a null result.
 */
package boxes.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.MessageDigest;

public class Digester {

	private static final String baseHex = "0123456789abcdef";

	private static final int SIZE = 16384;

	/**
	 * Compute MD5 for a string
	 * 
	 * @param str
	 *            the string to digest
	 * @return the digest as a hexadecimal string
	 */
	public static String computeMD5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");

			// getBytes uses the platform default charset, so non-ASCII text can digest differently
			// on different machines.
			digest.update(str.getBytes());
			byte[] res = digest.digest();
			StringBuffer resStr = new StringBuffer();
			for (int i = 0; i < res.length; i++) {
				// Two hex digits per byte, high nibble first: byte 0xA7 (-89) gives (-89>>4)&0xf =
				// 10, which is 'a', and -89&0xf = 7, which is '7'. The mask undoes sign extension.
				resStr.append(baseHex.charAt((res[i] >> 4) & 0xf));
				resStr.append(baseHex.charAt(res[i] & 0xf));
			}

			return resStr.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Compute the MD5 for a file
	 * 
	 * @param file
	 */
	public static String computeFileMD5(File file) {

		if (file == null || (!file.exists())) {
			return null;
		}

		try {
			return computeFileMD5(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}

	}

	public static String computeFileMD5(FileInputStream fis) {
		try {
			int len;
			MessageDigest digest = MessageDigest.getInstance("");
			byte[] buffer = new byte[SIZE];

			while ((len = fis.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			// The stream passed in is closed here on success, so callers must not reuse it.
			fis.close();

			byte[] res = digest.digest();
			StringBuffer resStr = new StringBuffer();

			for (int i = 0; i < res.length; i++) {
				resStr.append(baseHex.charAt((res[i] >> 4) & 0xf));
				resStr.append(baseHex.charAt(res[i] & 0xf));
			}

			return resStr.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Compute the SHA-1 for a file
	 * 
	 * @param file
	 */
	public static String computeFileSHA1(File file) {

		if (file == null || (!file.exists())) {
			return null;
		}

		try {
			return computeFileSHA1(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}

	}
	
	
	public static String computeFileSHA1(FileInputStream fis) {
		try {
			int len;
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			byte[] buffer = new byte[SIZE];

			while ((len = fis.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			fis.close();

			// SHA-1 yields 20 bytes, so 40 hex characters; MD5 yields 16 bytes and 32 characters.
			byte[] res = digest.digest();
			StringBuffer resStr = new StringBuffer();

			for (int i = 0; i < res.length; i++) {
				resStr.append(baseHex.charAt((res[i] >> 4) & 0xf));
				resStr.append(baseHex.charAt(res[i] & 0xf));
			}

			return resStr.toString();
		} catch (Exception e) {
			return null;
		}
	}
	
}
