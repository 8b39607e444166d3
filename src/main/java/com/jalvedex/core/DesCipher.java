/*
 * Encrypts and decrypts text with DES in two styles. The static encode and decode take a Base64
 * key such as generatorDESKey returns, map UTF-8 text to and from Base64 ciphertext, and throw any
 * failure. An instance instead makes its own random key in init, which the constructor runs. Its
 * createEncryptor and createDecryptor reuse one Cipher and the result field with that key, and
 * print errors rather than throwing them.
 */
package com.jalvedex.core;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class DesCipher {
  private SecretKey secretKey;
  private String algorithm = "DES";
  private KeyGenerator keyGenerator;
  private Cipher cipher; 
  private byte[] result;

  public DesCipher(){
    init();
  }
  /**
   * Base64-decodes the key and the ciphertext and builds the key from the first 8 key bytes;
   * DESKeySpec throws if there are fewer. The plaintext is read back as UTF-8.
   */
  public static String decode(String ctext, String key) throws Exception {
    SecureRandom sr = new SecureRandom();
    byte[] rawKey = CryptoUtil.Base64Codec.decode(key);
    DESKeySpec dks = new DESKeySpec(rawKey);
    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
    SecretKey skey = keyFactory.generateSecret(dks);
    Cipher cipher = Cipher.getInstance("DES");
    cipher.init(Cipher.DECRYPT_MODE, skey, sr);
    byte data[] = CryptoUtil.Base64Codec.decode(ctext);
    byte decryptedData[] = cipher.doFinal(data);
    return new String(decryptedData,"UTF8");
  }

  public static String encode(String text, String key) throws Exception {
    SecureRandom random = new SecureRandom();
    byte[] rawKey = CryptoUtil.Base64Codec.decode(key);
    DESKeySpec dks = new DESKeySpec(rawKey);
    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
    SecretKey skey = keyFactory.generateSecret(dks);
    Cipher cipher = Cipher.getInstance("DES");
    cipher.init(Cipher.ENCRYPT_MODE, skey, random);
    byte[] textData = text.getBytes("UTF8");
    byte encryptedData[] = cipher.doFinal(textData);
    return new String(CryptoUtil.Base64Codec.encode(encryptedData));
  }

  /**
   * The encoded DES key is 8 bytes, so the returned Base64 string is 12 characters, ready to pass
   * as the key to encode or decode.
   */
  public static String generatorDESKey() throws NoSuchAlgorithmException {
    KeyGenerator kgen = KeyGenerator.getInstance("DES");
    SecretKey key = kgen.generateKey();
    return CryptoUtil.Base64Codec.encode(key.getEncoded());
  }
    
  /**
   * Clears result first so that any decryption failure returns null; the bytes become text in the
   * platform default charset, not UTF-8 as in decode.
   */
  public final String createDecryptor(byte[] value) {
    this.result = null;
    try {
      cipher.init(Cipher.DECRYPT_MODE, this.secretKey);
      this.result = cipher.doFinal(value);
    } catch (InvalidKeyException e) {
      e.printStackTrace();
    } catch (BadPaddingException e) {
      e.printStackTrace();
    } catch (IllegalBlockSizeException e) {
      e.printStackTrace();
    } 
    return this.result == null ? null : new String(this.result);
  }

  /**
   * Both instance methods re-initialise the one Cipher and write result, so concurrent calls on
   * one instance interfere with each other.
   */
  public final byte[] createEncryptor(String value) {
    try {
      cipher.init(Cipher.ENCRYPT_MODE, this.secretKey);
      this.result = cipher.doFinal(value.getBytes());
    } catch (InvalidKeyException e) {
      e.printStackTrace();
    } catch (BadPaddingException e) {
      e.printStackTrace();
    } catch (IllegalBlockSizeException e) {
      e.printStackTrace();
    } 
    return this.result;
  }

  /**
   * If the algorithm or padding is unavailable, the stack trace is printed and secretKey and
   * cipher stay null.
   */
  public final void init() {
    try {
      keyGenerator = KeyGenerator.getInstance(algorithm);
      secretKey = keyGenerator.generateKey();
      cipher = Cipher.getInstance(algorithm);
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (NoSuchPaddingException e) {
      e.printStackTrace();
    }
  }

}
