/*
 * Checks the crypto helpers the log-in relies on: the MD5 hex digest against a fixed expected
 * string, the order of the two keys in the generated pair, and JWT checking against the server
 * public key in the app assets. Tokens are signed here with jjwt, and verifyJwtToken checks them
 * with the same library, so each assertion is a full sign-and-verify round trip.
 */
package id.mit.android.enggano.serivicecore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.support.v4.util.Pair;

import com.google.common.io.CharStreams;

import id.mit.android.enggano.serivicecore.util.crypt.MD5;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.SignatureException;
import io.jsonwebtoken.security.Keys;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the log-in rests on. */
@RunWith(RobolectricTestRunner.class)
public class CipherUtilsTest {

    @Test
    public void hashesPasswordAndMakesKeyPairInSentOrder() throws Exception {
        assertEquals("5f933566e6a228758725650790720349", MD5.md5("password"));

        Pair<String, String> keys = Utils.CipherUtils.generatePrivatePublicKey();
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        // keys.first must decode as an X.509 public key and keys.second as a PKCS#8 private key;
        // if the order were swapped, generatePublic would throw InvalidKeySpecException.
        PublicKey publicKey = rsa.generatePublic(
                new X509EncodedKeySpec(Base64.getDecoder().decode(keys.first)));
        PrivateKey privateKey = rsa.generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(keys.second)));
        // parseClaimsJws throws unless the private half signed what the public half verifies, so
        // the two keys must come from one pair.
        Jwts.parserBuilder().setSigningKey(publicKey).build()
                .parseClaimsJws(Jwts.builder().setSubject("alice").signWith(privateKey).compact());
    }

    @Test
    public void verifiesTokenAgainstServerKeyInAssets() throws Exception {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        // This asset's key has to match the server public key asset, or the first verifyJwtToken
        // call below throws.
        String pem = CharStreams.toString(new InputStreamReader(
                assets.open("test_private_key.pem"), StandardCharsets.UTF_8));
        PrivateKey serverKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""))));
        String token = Jwts.builder().setSubject("alice").signWith(serverKey).compact();

        Utils.CipherUtils.verifyJwtToken(assets, token);

        // A token signed by a newly generated RS256 key is well formed but carries the wrong
        // signature, so it is rejected with SignatureException.
        String forged = Jwts.builder().setSubject("alice")
                .signWith(Keys.keyPairFor(SignatureAlgorithm.RS256).getPrivate()).compact();
        assertThrows(SignatureException.class,
                () -> Utils.CipherUtils.verifyJwtToken(assets, forged));
        // the framework's own assets hold no server key
        assertThrows(IOException.class,
                () -> Utils.CipherUtils.verifyJwtToken(Resources.getSystem().getAssets(), token));
    }
}
