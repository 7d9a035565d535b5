/*
 * Encrypts and decrypts whole files with the Blowfish cipher, and converts keys to and from Base64
 * text. A single lazily created instance holds one Cipher. encryptFile and decryptFile
 * re-initialise that cipher on every call with the mode and key they are given, so its state is
 * whatever the last call set. getDecryptInputStream instead builds a second instance to get a
 * cipher of its own. The static key helpers need no instance: generateKey makes a fresh key, and
 * getKeyAsString and getKeyFromString round-trip its encoded bytes.
 */
package boxes.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import biz.source_code.base64Coder.Base64Coder;

public class BlowfishCrypto {

	private static String emptyString = "";

	static {
		emptyString += emptyString;
		emptyString = emptyString.substring(0, emptyString.length() / 2);
	}

	private Cipher blowfishCipher = null;

	private static final String ALGORITHM = "Blowfish";

	private static BlowfishCrypto instance = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static BlowfishCrypto getInstance() {

		if (instance == null) {
			instance = new BlowfishCrypto();
		}

		return instance;
	}

	private BlowfishCrypto() {
		try {
			blowfishCipher = Cipher.getInstance(ALGORITHM);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
	}

	public static Key generateKey() throws NoSuchAlgorithmException {
		KeyGenerator keyGenerator = KeyGenerator.getInstance(ALGORITHM);
		byte[] keyBytes = keyGenerator.generateKey().getEncoded();
		Key key = new SecretKeySpec(keyBytes, ALGORITHM);
		return key;
	}

	public static String getKeyAsString(Key key) {
		byte[] keyBytes = key.getEncoded();
		// Base64 of the raw key bytes; getKeyFromString decodes this text back into an equal
		// Blowfish key.
		return new String(Base64Coder.encode(keyBytes));
	}

	public static Key getKeyFromString(String key) throws Exception {
		key.getBytes();

		byte[] keyBytes = Base64Coder.decode(key);

		return new SecretKeySpec(keyBytes, ALGORITHM);
	}

	public void encryptFile(String from, String to, Key key) throws Exception {
		encryptFile(new File(from), new File(to), key);
	}

	public void encryptFile(File from, File to, Key key) throws Exception {
		// Re-initialising here resets the shared cipher for this file, whatever mode or key a
		// previous call left in it.
		blowfishCipher.init(Cipher.ENCRYPT_MODE, key);

		InputStream is = new FileInputStream(from);
		FileOutputStream fos = new FileOutputStream(to);
		OutputStream os = new CipherOutputStream(fos, blowfishCipher);

		byte[] buffer = new byte[65536];
		int l;
		int index = 0;
		// read returns -1 only at end of input; each chunk of l bytes goes through the cipher,
		// which can hold back a partial block until the stream is closed.
		while ((l = is.read(buffer)) >= 0) {
			os.write(buffer, 0, l);
		}

		os.flush();
		// Closing the cipher stream finalises the cipher and writes the last block, which flush
		// alone does not do; it also closes the output file underneath.
		os.close();
		is.close();
	}
	
	
	
	public void decryptFile(String from, String to, Key key) throws Exception {
		decryptFile(new File(from), new File(to), key);
	}

	public InputStream getDecryptInputStream(InputStream is, Key key) throws InvalidKeyException, FileNotFoundException {
		// the stream gets a cipher of its own, which no later call initialises again
		Cipher cipher = new BlowfishCrypto().blowfishCipher;
		cipher.init(Cipher.DECRYPT_MODE, key);
		InputStream cis = new CipherInputStream(is, cipher);
		return cis;
	}
	
	
	public InputStream getDecryptInputStream(File from, Key key) throws InvalidKeyException, FileNotFoundException {
		InputStream fis = new FileInputStream(from);
		return getDecryptInputStream(fis, key);
	}

	public InputStream getDecryptInputStream(String from, Key key) throws InvalidKeyException, FileNotFoundException {
		return getDecryptInputStream(new File(from), key);
	}
	
	
	
	
	public void decryptFile(File from, File to, Key key) throws Exception {

		// This is the same cipher encryptFile uses, now switched to decryption with this key.
		blowfishCipher.init(Cipher.DECRYPT_MODE, key);

		InputStream is;
		try {
			is = new FileInputStream(from);
		} catch (IOException e) {
			throw e;
		}

		InputStream cis = new CipherInputStream(is, blowfishCipher);

		OutputStream os;
		try {
			os = new FileOutputStream(to);
		} catch (FileNotFoundException e) {
			// Closing the cipher stream also closes the input file opened above before the error
			// is passed on.
			cis.close();
			throw e;
		}

		os = new BufferedOutputStream(os);

		byte[] buffer = new byte[65536];
		int l;
		int index = 0;

		// The cipher stream hands back plaintext, and the loop ends only when it reports end of
		// stream.
		while ((l = cis.read(buffer)) >= 0) {
			os.write(buffer, 0, l);
		}

		os.flush();
		os.close();
		cis.close();
	}

}
