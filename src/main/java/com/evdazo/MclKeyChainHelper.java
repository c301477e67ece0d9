/*
 * Wraps key chain bytes in passphrase-based AES-256-CBC encryption and unwraps them again. Encrypt
 * hands the data to the nested KeyChainCrypter. KeyChainCrypter derives a key with PBKDF2 from a
 * fresh random salt, encrypts under a random IV, and packs salt, iteration count, IV and
 * ciphertext into a DER structure; Encrypt then puts the four bytes "PBES" in front. Decrypt
 * checks for that prefix and strips it, and KeyChainCrypter parses the DER to rebuild the key and
 * decrypt. Input without the prefix comes back unchanged, and a failure inside either operation is
 * logged and reported as null.
 */
package com.evdazo;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1InputStream;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERInteger;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERSequenceGenerator;
import org.spongycastle.asn1.DLSequence;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.crypto.BufferedBlockCipher;
import org.spongycastle.crypto.CipherParameters;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.PBEParametersGenerator;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.PKCS7Padding;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.ParametersWithIV;

public class MclKeyChainHelper {
    private static char[] _pepper = new char[]{};
    /**
     * Holds the UTF-8 bytes of _pepper. Every constructor rebuilds it, and all instances share it;
     * dodecode uses these bytes as the PBKDF2 salt when a stored chain carries an empty salt.
     */
    private static byte[] pepper;
    private String passphrase;
    private KeyChainCrypter keyChainCrypter;
    MclKeyChainHelper(byte[] passphrase){
        keyChainCrypter = new KeyChainCrypter();
        // The bytes become a String through the platform default charset, and KeyChainCrypter
        // later encodes that String as UTF-8 for PBKDF2, so a passphrase that is not valid in the
        // default charset may not yield the same key bytes it started as.
        this.passphrase = new String(passphrase);
        try {
            pepper = new String(_pepper).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    /**
     * The result is the four header bytes followed by the DER blob from KeyChainCrypter.encrypt.
     * Because salt and IV are random, encrypting the same data twice gives different bytes.
     * Returns null when anything throws, so callers have to check for it.
     */
    byte[] Encrypt(byte[] data){
        try {
            Log.d("MCL-DEBUG", "MclKeyChainHelper > Encrypt");
            byte[] encDataPBES = keyChainCrypter.encrypt(passphrase, data);
            byte [] MclDroidHeaderPBES = MclDroidHeaderPBES();
            // Example: a 4-byte header and a 150-byte DER blob give a 154-byte result, with the
            // header at offsets 0 to 3 and the DER from offset 4.
            byte[] resultData = new byte[MclDroidHeaderPBES.length + encDataPBES.length];
            System.arraycopy(MclDroidHeaderPBES, 0, resultData, 0, MclDroidHeaderPBES.length);
            System.arraycopy(encDataPBES, 0, resultData, MclDroidHeaderPBES.length, encDataPBES.length);
            return resultData;
        } catch (Exception e) {
            Log.e("MclDroidJava", "Cannot encrypt key chain !", e);
            return null;
        }
    }
    /**
     * Data that does not start with the header is treated as plaintext and returned as the same
     * array. A wrong passphrase or malformed DER raises a RuntimeException in KeyChainCrypter,
     * which is caught here and turned into null.
     */
    byte[] Decrypt(byte[] encData){
        Log.d("MCL-DEBUG", "MclKeyChainHelper > Decrypt");
        if(!IsMcldroidPBES2(encData))
            return encData;
        try {
            byte [] MclDroidHeaderPBES = MclDroidHeaderPBES();
            // Everything after the header is taken as the DER blob; IsMcldroidPBES2 has already
            // made sure at least one byte remains.
            byte[] encDataPBES = new byte[encData.length - MclDroidHeaderPBES.length];
            System.arraycopy(encData, MclDroidHeaderPBES.length, encDataPBES, 0, encData.length - MclDroidHeaderPBES.length);
            return keyChainCrypter.decrypt(passphrase, encDataPBES);
        } catch (Exception e) {
            Log.e("MclDroidJava", "Cannot decrypt key chain !", e);
            return null;
        }
    }
    private byte [] MclDroidHeaderPBES(){
        // These four ASCII bytes are shared by Encrypt, Decrypt and IsMcldroidPBES2, and changing
        // them makes chains already written look like plaintext to Decrypt.
        return "PBES".getBytes();
    }
    private boolean IsMcldroidPBES2(byte[] data){
        byte[] mcldroidMagicHeader = MclDroidHeaderPBES();
        // Requires more than four bytes, so a buffer holding only the header, or anything shorter,
        // counts as unencrypted. Otherwise the first four bytes must match the header exactly.
        if(data.length <= 4)
            return false;
        if(data[0] == mcldroidMagicHeader[0] &&
                data[1] == mcldroidMagicHeader[1] &&
                data[2] == mcldroidMagicHeader[2] &&
                data[3] == mcldroidMagicHeader[3])
                return true;
        else
            return false;
    }
    /**
     * Does the key derivation, AES work and DER packing. It keeps no state between calls, so the
     * single instance held by the outer class serves every Encrypt and Decrypt.
     */
    private static class KeyChainCrypter {

        private static final int KEY_SIZE = 256;
        /**
         * KEY_SIZE and IV_SIZE are in bits but SALT_SIZE is in bytes: the IV buffer is 128 / 8 =
         * 16 bytes, one AES block, and the salt is also 16 bytes.
         */
        private static final int IV_SIZE = 128;
        // Each chain records its own count, which decrypt reads back, so chains written with 1000 still open.
        private static final int ITERATION_COUNT = 100000;
        private static final int SALT_SIZE = 16;

        /**
         * Derives a 256-bit key by PBKDF2 over the UTF-8 passphrase with a new salt and
         * ITERATION_COUNT rounds. It then encrypts with AES-CBC and PKCS7 padding under a new IV
         * and returns the DER from generateASNDER. Any exception is rethrown unchecked.
         */
        @SuppressWarnings("deprecation")
        public byte[] encrypt(String passkey, byte[] byteData) {
            try {
                AESEngine aes = new AESEngine();

                // CBC Mode, with PKCS7Padding
                CBCBlockCipher cbc = new CBCBlockCipher(aes);
                PKCS7Padding padding = new PKCS7Padding();
                BufferedBlockCipher c = new PaddedBufferedBlockCipher(cbc, padding);

                SecureRandom random = new SecureRandom();
                byte[] salt = new byte[SALT_SIZE];
                random.nextBytes(salt);
                byte[] ivBytes = new byte[IV_SIZE / 8];
                random.nextBytes(ivBytes);

                CipherParameters cp;
                // PKCS5S2ParametersGenerator is PBKDF2 and uses HMAC-SHA1 by default, which
                // matches the hmacWithSHA1 identifier that generateASNDER writes.
                PBEParametersGenerator pGen = new PKCS5S2ParametersGenerator();
                pGen.init(PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(passkey.toCharArray()), salt, ITERATION_COUNT);
                // make the key, pair it with the IV
                cp = pGen.generateDerivedParameters(KEY_SIZE);
                ParametersWithIV parms = new ParametersWithIV(cp, ivBytes);

                // init & do
                c.reset();
                c.init(true, parms);
                // getOutputSize gives the padded length. For example, 20 plaintext bytes pad to
                // 32, and 16 bytes get a whole extra padding block and also become 32, so
                // processBytes plus doFinal fill the buffer exactly.
                byte[] out = new byte[c.getOutputSize(byteData.length)];
                int oLen = c.processBytes(byteData, 0, byteData.length, out, 0);
                c.doFinal(out, oLen);

                return generateASNDER(salt,ivBytes, out);

            }  catch (Exception e){
                throw new RuntimeException(e);
            }
        }
        /**
         * Takes the string's bytes in the default charset and parses them directly as DER; nothing
         * Base64-decodes them first.
         */
        public byte[] decrypt(String passkey,String sASN1Base64) {
            try {
                ASN1Sequence asn1Obj = parseASN1DERBase64(sASN1Base64);
                return dodecode(passkey, asn1Obj);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        /**
         * Decrypt takes this path. Parse errors, an unexpected structure and padding failures all
         * come out as RuntimeException.
         */
        public byte[] decrypt(String passkey,byte[] byteASN1) {
            try {
                ASN1Sequence asn1Obj = parseASN1DERBytes(byteASN1);
                return dodecode(passkey, asn1Obj);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        /**
         * Walks the fixed layout that generateASNDER writes. Element 0 is the key-info sequence
         * and element 1 is the ciphertext. Within key info, index 1 is the PBKDF2 sequence, whose
         * index 1 holds salt, count and PRF, and index 2 holds cipher OID and IV. Any other shape
         * fails with a ClassCastException or an index exception, which decrypt wraps.
         */
        private byte[]  dodecode(String passkey,ASN1Sequence asn1Obj){
            // The scheme is fixed, so the structure is parsed straight
            // Map the data structure
            DLSequence KeyInfo        = (DLSequence) asn1Obj.getObjectAt(0);
            DEROctetString encData    = (DEROctetString) asn1Obj.getObjectAt(1);

            DLSequence KeyInfo_KDF    =
                    (DLSequence) KeyInfo.getObjectAt(1);
            DLSequence KeyInfo_KDF_specs  =
                    (DLSequence) KeyInfo_KDF.getObjectAt(1);


            ASN1ObjectIdentifier KeyInfo_enc =
                    (ASN1ObjectIdentifier) KeyInfo.getObjectAt(0);

            ASN1ObjectIdentifier KeyInfo_KDF_id =
                    (ASN1ObjectIdentifier) KeyInfo_KDF.getObjectAt(0);

            ASN1ObjectIdentifier KeyInfo_KDF_specs_prf =
                    (ASN1ObjectIdentifier)((DLSequence)KeyInfo_KDF_specs.getObjectAt(2)).getObjectAt(0);

            DEROctetString KeyInfo_KDF_specs_salt =
                    (DEROctetString) KeyInfo_KDF_specs.getObjectAt(0);
            // encrypt always writes a 16-byte random salt, so this branch applies only to chains
            // whose stored salt is empty; their key is derived from the pepper bytes instead.
            if(KeyInfo_KDF_specs_salt.getOctets().length == 0)
                KeyInfo_KDF_specs_salt = new DEROctetString(pepper);
            // intValue keeps only the low 32 bits if the stored integer is larger than an int.
            ASN1Integer KeyInfo_KDF_specs_iterationCount =
                    (ASN1Integer) KeyInfo_KDF_specs.getObjectAt(1);


            DLSequence KeyInfo_enc_specs =
                    (DLSequence) KeyInfo.getObjectAt(2);
            ASN1ObjectIdentifier KeyInfo_enc_type =
                    (ASN1ObjectIdentifier) KeyInfo_enc_specs.getObjectAt(0);
            DEROctetString KeyInfo_enc_IV =
                    (DEROctetString) KeyInfo_enc_specs.getObjectAt(1);
            // And attempt to decrypt what is in the container using the information encoded to DER

            return decryptAES(
                    encData.getOctets(),
                    passkey,
                    KeyInfo_enc_IV.getOctets(),
                    KeyInfo_KDF_specs_salt.getOctets(),
                    KeyInfo_KDF_specs_iterationCount.getValue().intValue());
        }
        /**
         * Each element is written at exactly the index dodecode reads. The salt is at
         * key-info[1][1][0], the count at [1][1][1], the PRF at [1][1][2][0] and the IV at
         * key-info[2][1], so moving an element breaks decryption. The count written is always
         * ITERATION_COUNT, so changing that constant affects only chains written afterwards.
         */
        protected byte[] generateASNDER(byte[]SaltPBE,byte[] KeyInfo_enc_IV_bytes,byte []ENC){
            try {
                // The way we are going to build up the ASN1 object is mostly hardcoded (ie: no flexibility)
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                DERSequenceGenerator generator = new DERSequenceGenerator(byteOut);

                // KeyInformation Mapping:
                // seq(seq(oid) + seq(oid(#) + seq ( oct(s), int(x), seq(oid())) + seq(oid(#) + octet(#)))
                //
                ASN1EncodableVector derKeyInfoSequenceVector = new ASN1EncodableVector();
                derKeyInfoSequenceVector.add(PKCSObjectIdentifiers.id_PBES2);

                ASN1EncodableVector derPBES2Vector = new ASN1EncodableVector();
                derPBES2Vector.add(PKCSObjectIdentifiers.id_PBKDF2);
                ASN1EncodableVector derPBKDFSequenceVector = new ASN1EncodableVector();
                derPBKDFSequenceVector.add( new DEROctetString(SaltPBE) );
                derPBKDFSequenceVector.add( new DERInteger(ITERATION_COUNT) );
                ASN1EncodableVector derPRFSequenceVector = new ASN1EncodableVector();
                derPRFSequenceVector.add(PKCSObjectIdentifiers.id_hmacWithSHA1);
                derPBKDFSequenceVector.add( new DERSequence(derPRFSequenceVector) );
                derPBES2Vector.add( new DERSequence(derPBKDFSequenceVector) );
                derKeyInfoSequenceVector.add( new DERSequence(derPBES2Vector) );

                ASN1EncodableVector derEncVector = new ASN1EncodableVector();
                derEncVector.add( NISTObjectIdentifiers.id_aes256_CBC );
                derEncVector.add( new DEROctetString(KeyInfo_enc_IV_bytes) );
                derKeyInfoSequenceVector.add(new DERSequence(derEncVector));
                generator.addObject(new DERSequence(derKeyInfoSequenceVector));

                // Now add in the encrypted data call it a day
                generator.addObject(new DEROctetString(ENC) );
                // close writes the completed outer sequence into byteOut, so it has to run before
                // toByteArray.
                generator.close();
                return byteOut.toByteArray();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        protected ASN1Sequence parseASN1DERBase64(String sASN1DERBase64) throws IOException {
            byte[] bDataPeak = sASN1DERBase64.getBytes();
            ByteArrayInputStream bais = new ByteArrayInputStream(bDataPeak); // Create a buffered input
            return parseFromStream(bais);
        }
        protected ASN1Sequence parseASN1DERBytes(byte[] byteASN1) throws IOException {
            ByteArrayInputStream bais = new ByteArrayInputStream(byteASN1); // Create a buffered input
            return parseFromStream(bais);
        }
        /**
         * Reads only the first DER object, and any bytes after it are ignored. A top-level object
         * that is not a sequence, or a null from readObject on empty input, fails the instanceof
         * test and ends in the same exception.
         */
        private ASN1Sequence parseFromStream(ByteArrayInputStream bais) throws IOException {
            ASN1InputStream ais = new ASN1InputStream(bais);
            ASN1Primitive asn1Obj = ais.readObject();
            if (asn1Obj instanceof ASN1Sequence) {
                return (ASN1Sequence)asn1Obj;
            } else {
                throw new RuntimeException("Cannot parse ASN1 DER. Not a sequence.");
            }
        }
        /**
         * Rebuilds the PBKDF2 key from passphrase, salt and stored count, then decrypts AES-CBC
         * and strips PKCS7 padding. A wrong passphrase or altered data usually shows up as
         * InvalidCipherTextException from doFinal and is rethrown unchecked.
         */
        @SuppressWarnings("deprecation")
        private byte[] decryptAES(byte[] bData,String passkey,byte[]IV,byte[]salt,int iterations){
            PBEParametersGenerator keyGen = new PKCS5S2ParametersGenerator();
            keyGen.init(PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(passkey.toCharArray()), salt, iterations);

            CipherParameters params = keyGen.generateDerivedParameters(KEY_SIZE);

            ParametersWithIV piv = new ParametersWithIV(params,IV);

            AESEngine engine = new AESEngine();
            CBCBlockCipher cbc = new CBCBlockCipher(engine);
            PKCS7Padding padding = new PKCS7Padding();
            BufferedBlockCipher buffBlockCipher = new PaddedBufferedBlockCipher(cbc,padding);
            buffBlockCipher.reset();
            buffBlockCipher.init(false, piv);
            byte[] xOut = new byte[bData.length];
            // Sized to the ciphertext length, which is never smaller than the plaintext, so the
            // result is trimmed afterwards.
            byte[] outBytePt = new byte[buffBlockCipher.getOutputSize(bData.length)];
            int xLen = buffBlockCipher.processBytes(bData, 0, bData.length, outBytePt, 0);
            try {

                // processBytes holds back the last block so the padding can be checked, and
                // doFinal decrypts it, removes the padding and returns how many bytes it wrote.
                // Example: 32 ciphertext bytes from 20 plaintext bytes give 16 from processBytes
                // and 4 from doFinal, so xLen is 20.
                xLen = xLen + buffBlockCipher.doFinal(outBytePt,xLen);

            } catch (InvalidCipherTextException ice){

                ice.printStackTrace();
                throw new RuntimeException(ice);
            }
            byte[] fOut = new byte[xLen]; // The output buffer may be larger than the decrypted data, so shorten it up.
            System.arraycopy(outBytePt, 0, fOut, 0, fOut.length);// Copy the "good" data into a copy
            return(fOut);
        }
    }
}
