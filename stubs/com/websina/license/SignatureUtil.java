/*
 * Stand-in for com.websina.license.SignatureUtil of JLicense (not served by
 * any registry): SHA1withDSA signatures of licence text.
 */
package com.websina.license;

import com.websina.util.ByteHex;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class SignatureUtil
{
    private static final String ALGORITHM = "SHA1withDSA";

    /**
     * @return hex signature of the data with the PKCS#8 DSA private key
     */
    public static String sign(String data, byte[] privateKey) throws GeneralSecurityException
    {
        Signature signature = Signature.getInstance(ALGORITHM);
        signature.initSign(KeyFactory.getInstance("DSA").generatePrivate(new PKCS8EncodedKeySpec(privateKey)));
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return ByteHex.convert(signature.sign());
    }

    /**
     * @return true if the signature is that of the data with the X.509 DSA public key
     */
    public static boolean verify(String data, byte[] sig, byte[] publicKey) throws GeneralSecurityException
    {
        Signature signature = Signature.getInstance(ALGORITHM);
        signature.initVerify(KeyFactory.getInstance("DSA").generatePublic(new X509EncodedKeySpec(publicKey)));
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        try
        {
            return signature.verify(sig);
        }
        catch (java.security.SignatureException e)
        {
            return false;
        }
    }
}
