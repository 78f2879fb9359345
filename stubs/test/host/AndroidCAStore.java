/*
 * Keeps trusted CA certificates in one static in-memory map under a security provider named
 * AndroidCAStore; install() registers the provider on first use and adds a certificate for a run.
 */
package host;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Android's "AndroidCAStore" key store of trusted CA certificates, which a JVM lacks:
 * an in-memory list of certificates, registered by a security provider. install() adds one, as a
 * user installs a CA on a device.
 */
public class AndroidCAStore extends KeyStoreSpi {
    private static final Map<String, Certificate> certificates = new LinkedHashMap<>();

    public static synchronized void install(String alias, Certificate certificate) {
        if (Security.getProvider("AndroidCAStore") == null) {
            Provider provider = new Provider("AndroidCAStore", "1.0", "stand-in") {
            };
            provider.put("KeyStore.AndroidCAStore", AndroidCAStore.class.getName());
            Security.addProvider(provider);
        }
        certificates.put(alias, certificate);
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) {
    }

    @Override
    public Enumeration<String> engineAliases() {
        return Collections.enumeration(certificates.keySet());
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        return certificates.get(alias);
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate certificate) {
        certificates.put(alias, certificate);
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return certificates.containsKey(alias);
    }

    @Override
    public int engineSize() {
        return certificates.size();
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return certificates.containsKey(alias);
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return false;
    }

    @Override
    public String engineGetCertificateAlias(Certificate certificate) {
        for (Map.Entry<String, Certificate> entry : certificates.entrySet()) {
            if (entry.getValue().equals(certificate)) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public Key engineGetKey(String alias, char[] password) {
        return null;
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        return null;
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        return null;
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineDeleteEntry(String alias) {
        certificates.remove(alias);
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
        throw new UnsupportedOperationException();
    }
}
