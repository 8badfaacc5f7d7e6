/*
 * Each name is passed as the algorithm to Task.crypt, which uses it with CBC and PKCS5 padding and
 * keeps a 24-byte key for DESede and a 16-byte key for the others.
 */
package pro.sytelor.util;

/**
 * The ciphers offered for encrypted backups.
 */
public class CryptoAlgorithms {
	public static String[] names = {"AES", "DESede", "Blowfish"};
}
