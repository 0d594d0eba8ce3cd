package id.mit.android.enggano.serivicecore.util;

import android.content.res.AssetManager;
import android.support.v4.util.Pair;
import android.util.Base64;

import com.google.common.io.CharStreams;

import io.jsonwebtoken.Jwts;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

public class Utils {

    public static class CipherUtils {

        /**
         * The app's asset holding the server's RSA public key, in PEM.
         */
        public static final String SERVER_PUBLIC_KEY_ASSET = "server_public_key.pem";

        /**
         * A new 2048-bit RSA key pair: first the public key (X.509), second the private key
         * (PKCS#8), both as Base64 text.
         */
        public static Pair<String, String> generatePrivatePublicKey() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                KeyPair pair = generator.generateKeyPair();
                return new Pair<>(
                        Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP),
                        Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP));
            } catch (GeneralSecurityException ex) {
                throw new IllegalStateException(ex);
            }
        }

        /**
         * Checks the token's signature against the server's public key from the assets; a wrong
         * signature throws io.jsonwebtoken.SignatureException, a missing or unreadable key an
         * IOException.
         */
        public static void verifyJwtToken(AssetManager assetManager, String token)
                throws IOException {
            String pem;
            try (InputStream in = assetManager.open(SERVER_PUBLIC_KEY_ASSET)) {
                pem = CharStreams.toString(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
            String base64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            PublicKey key;
            try {
                key = KeyFactory.getInstance("RSA").generatePublic(
                        new X509EncodedKeySpec(Base64.decode(base64, Base64.DEFAULT)));
            } catch (GeneralSecurityException | IllegalArgumentException ex) {
                throw new IOException("Unreadable public key in " + SERVER_PUBLIC_KEY_ASSET, ex);
            }
            Jwts.parserBuilder().setSigningKey(key).build().parseClaimsJws(token);
        }
    }
}
