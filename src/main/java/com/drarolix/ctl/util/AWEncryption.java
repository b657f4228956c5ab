package com.drarolix.ctl.util;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import proguard.annotation.Keep;

@Keep
class AWEncryption {

	
	@Keep
	public static byte[] encrypt(byte[] decryptedText, byte[] keyBytes) {
		byte[] result = null;
		final SecureRandom random = new SecureRandom();
		final byte[] salt = new byte[8];
		random.nextBytes(salt);
		byte[] saltedBytes = "Salted__".getBytes();
		 
		try {
			final byte[][] keyAndIV = deriveKeyAndIV(32, 16,
					MessageDigest.getInstance("MD5"), salt, keyBytes, 1);
			
			final KeyGenerator keyGen = KeyGenerator.getInstance("AES");
			keyGen.init(128);
			 
			final SecretKeySpec secretKey = new SecretKeySpec(keyAndIV[0], "AES");
			final IvParameterSpec iv = new IvParameterSpec(keyAndIV[1]);
			 
			final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
			final byte[] encryptedText = cipher.doFinal(decryptedText);
			result = new byte[encryptedText.length+16];
			System.arraycopy(saltedBytes, 0, result, 0, 8);
			System.arraycopy(salt, 0, result, 8, 8);
			System.arraycopy(encryptedText, 0, result, 16, encryptedText.length);			
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}	
		
			
		return result;
		}
	
	@Keep
	public static byte[] decrypt(byte[] encryptedText, byte[] keyBytes) {
		
		AWTools.trace(1, "decrypt: password length " + keyBytes.length + " data length " + encryptedText.length);
		
		byte[] saltedBytes = "Salted__".getBytes();
		byte[] saltcheck = new byte[8];
		System.arraycopy(encryptedText, 0, saltcheck, 0, 8);
		byte[] salt;
		byte[] data;
		if (Arrays.equals(saltcheck, saltedBytes)) {
			salt = new byte[8];
			System.arraycopy(encryptedText, 8, salt, 0, 8);
			data = new byte[encryptedText.length - 16];
			System.arraycopy(encryptedText, 16, data, 0, data.length);
		}
		else {
			// no salt - bad
			return null;
		}
		
		byte[] result = null;
		try {
			final byte[][] keyAndIV = deriveKeyAndIV(32, 16,
					MessageDigest.getInstance("MD5"), salt, keyBytes, 1);
			 
			final KeyGenerator keyGen = KeyGenerator.getInstance("AES");
			keyGen.init(128);
			 
			final SecretKeySpec secretKey = new SecretKeySpec(keyAndIV[0], "AES");
			final IvParameterSpec iv = new IvParameterSpec(keyAndIV[1]);
			 
			final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
			result = cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		
		return result;
	}
	
	// OpenSSL-style key and IV derivation from password and salt
	private static byte[][] deriveKeyAndIV(final int keySize, final int ivSize,
	        final MessageDigest digest,
	        final byte[] salt, final byte[] data, final int rounds) {

	        final byte[] key = new byte[keySize];
	        final byte[] iv = new byte[ivSize];
	        byte[] keyAndIVParts[] = new byte[2][];
	        keyAndIVParts[0] = key; 
	        keyAndIVParts[1] = iv;
	        byte[] stepData = null;
	        int            keyRemaining = keySize, ivRemaining = ivSize;
	        int            j, keyOffset = 0, ivOffset = 0;
	        if (data == null) {
	            return keyAndIVParts;
	        }

	        for(int i = 0; ; i++) {
	            digest.reset();
	            if(i > 0) {
	                digest.update(stepData);
	            }

	            digest.update(data);

	            if (salt != null) {
	                digest.update(salt, 0, 8);
	            }

	            stepData = digest.digest();
	            for(j=1; j<rounds; j++) {
	                digest.reset();
	                digest.update(stepData);
	                stepData = digest.digest();
	            }

	            j = 0;
	            if(keyRemaining > 0) {
	                for(; (keyRemaining != 0) && (j != stepData.length); j++) {
	                    key[keyOffset++] = stepData[j];
	                    keyRemaining--;
	                }
	            }

	            if((ivRemaining > 0) && (j != stepData.length)) {
	                for(; (ivRemaining != 0) && (j != stepData.length); j++) {
	                    iv[ivOffset++] = stepData[j];
	                    ivRemaining--;
	                }
	            }
	            if((keyRemaining == 0) && (ivRemaining == 0)) {
	                break;
	            }
	        } 

	        for(int i=0; i<stepData.length; i++){ // wipe the last digest
	            stepData[i] = 0; 
	        }

	        return keyAndIVParts;  
	    }

}
