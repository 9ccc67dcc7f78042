package unnamed;

import android.util.Base64;
import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static AES and hash helpers exposed through IBase. Instances hold no state.
 */
public final class AesCipher implements IBase {
	private static String logTag = "Nxt";

	public AesCipher(IEvent event, String options) {
		options.toLowerCase();
	}

	/**
	 * Encrypts using AES.
	 *
	 * @param value the value
	 * @param secret the secret
	 * @return the string
	 * @throws InvalidKeyException the invalid key exception
	 * @throws NoSuchAlgorithmException the no such algorithm exception
	 * @throws BadPaddingException the bad padding exception
	 * @throws IllegalBlockSizeException the illegal block size exception
	 * @throws NoSuchPaddingException the no such padding exception
	 */
	public static String encrypt(String value, String secret)
			throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		byte[] raw;
		Log.d(logTag, "Encrypting...");
		// The key is the 16-byte MD5 digest of the secret, so a secret of any length yields a
		// 128-bit AES key.
		final MessageDigest md = MessageDigest.getInstance("MD5");
		// getBytes() uses the platform charset, so encrypt and decrypt must run with the same one
		// to derive the same key.
		md.update(secret.getBytes());
		raw = md.digest();
		// This transformation must match the one in decrypt. Transformation names are matched
		// case-insensitively.
		final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		// PKCS5 padding rounds up to the next 16-byte block. For example, 5 bytes become 16 and 16
		// bytes become 32.
		byte[] encrypted = cipher.doFinal(value.getBytes());
		// DEFAULT adds line breaks. decrypt decodes with DEFAULT, which accepts them.
		return Base64.encodeToString(encrypted, Base64.DEFAULT);
	}

	/**
	 * Hashes a string.
	 *
	 * @param value the value
	 * @param method the method
	 * @param format the format
	 * @return the string
	 * @throws NoSuchAlgorithmException the no such algorithm exception
	 */
	public static String hash(String value, String method, String format) throws NoSuchAlgorithmException {
		String result = null;
		// A null method falls back to MD5. An unknown name throws NoSuchAlgorithmException. format
		// must not be null.
		if (method == null) {
			method = "MD5";
		}
		final MessageDigest digest = MessageDigest.getInstance(method);
		digest.update(value.getBytes());
		// Any format containing "wrap", in any case, keeps Base64 line breaks. All other formats
		// give a single line.
		if (format.toLowerCase().contains("wrap")) {
			result = Base64.encodeToString(digest.digest(), Base64.DEFAULT);
		} else {
			result = Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
		}
		return result;
	}

	/**
	 * Decrypts using AES.
	 *
	 * @param value the value
	 * @param secret the secret
	 * @return the string
	 * @throws InvalidKeyException the invalid key exception
	 * @throws NoSuchAlgorithmException the no such algorithm exception
	 * @throws BadPaddingException the bad padding exception
	 * @throws IllegalBlockSizeException the illegal block size exception
	 * @throws NoSuchPaddingException the no such padding exception
	 */
	public static String decrypt(String value, String secret)
			throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		byte[] raw;
		Log.d(logTag, "Decrypting...");
		final MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(secret.getBytes());
		raw = md.digest();
		final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		// The input must decode to whole 16-byte blocks. A different secret usually fails here
		// with BadPaddingException.
		byte[] decrypted = cipher.doFinal(Base64.decode(value, Base64.DEFAULT));
		return new String(decrypted);
	}

	@Override
	public final void SetId(String id) {

	}
}
