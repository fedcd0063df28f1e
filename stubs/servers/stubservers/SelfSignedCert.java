// Makes the TLS identity of the stand-ins for the fixed https hosts: a fresh RSA key and a self-signed X.509 v3
// certificate whose subjectAltName lists those hosts, DER-encoded by hand (JDK only). Not a stand-in itself.
package stubservers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Generates a 2048-bit RSA pair and hand-encodes a version 3 certificate body with a random 63-bit
 * serial, one CN name used as both issuer and subject, and UTCTime validity from one day before
 * now to 365 days after. The body also carries a subjectAltName DNS entry per given name and an
 * empty basicConstraints. It signs that with SHA256withRSA and parses the resulting DER through
 * CertificateFactory; pem() wraps it in base64 lines of 64.
 */
final class SelfSignedCert {
    final KeyPair keys;
    final X509Certificate certificate;

    SelfSignedCert(List<String> dnsNames) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        byte[] algorithm = seq(oid("1.2.840.113549.1.1.11"), new byte[]{0x05, 0x00}); // sha256WithRSAEncryption
        byte[] name = seq(set(seq(oid("2.5.4.3"), tlv(0x0C, "stub servers".getBytes(StandardCharsets.UTF_8)))));
        long now = System.currentTimeMillis();
        ByteArrayOutputStream altNames = new ByteArrayOutputStream();
        for (String dns : dnsNames) altNames.writeBytes(tlv(0x82, dns.getBytes(StandardCharsets.US_ASCII)));
        byte[] extensions = tlv(0xA3, seq(
                seq(oid("2.5.29.17"), tlv(0x04, tlv(0x30, altNames.toByteArray()))),  // subjectAltName
                seq(oid("2.5.29.19"), tlv(0x04, seq()))));                               // basicConstraints: not a CA
        byte[] tbs = seq(tlv(0xA0, integer(BigInteger.valueOf(2))),
                integer(new BigInteger(63, new SecureRandom())), algorithm, name,
                seq(time(now - 86400000L), time(now + 365L * 86400000L)), name,
                keys.getPublic().getEncoded(), extensions);
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(tbs);
        byte[] signature = signer.sign();
        // The leading zero byte is the BIT STRING's count of unused bits.
        byte[] bits = new byte[signature.length + 1];
        System.arraycopy(signature, 0, bits, 1, signature.length);
        byte[] der = seq(tbs, algorithm, tlv(0x03, bits));
        certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der));
    }

    String pem() throws Exception {
        return "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(certificate.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
    }

    private static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int n = value.length;
        if (n < 0x80) {
            out.write(n);
        } else if (n < 0x100) {
            out.write(0x81);
            out.write(n);
        } else if (n < 0x10000) {
            out.write(0x82);
            out.write(n >> 8);
            out.write(n);
        } else {
            out.write(0x83);
            out.write(n >> 16);
            out.write(n >> 8);
            out.write(n);
        }
        out.writeBytes(value);
        return out.toByteArray();
    }

    private static byte[] seq(byte[]... parts) {
        return tlv(0x30, concat(parts));
    }

    private static byte[] set(byte[]... parts) {
        return tlv(0x31, concat(parts));
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.writeBytes(p);
        return out.toByteArray();
    }

    private static byte[] integer(BigInteger value) {
        return tlv(0x02, value.toByteArray());
    }

    private static byte[] oid(String dotted) {
        String[] parts = dotted.split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(Integer.parseInt(parts[0]) * 40 + Integer.parseInt(parts[1]));
        for (int i = 2; i < parts.length; i++) {
            long v = Long.parseLong(parts[i]);
            int shift = 63 - Long.numberOfLeadingZeros(v | 1);
            for (int s = shift / 7 * 7; s > 0; s -= 7) out.write((int) (0x80 | (v >> s) & 0x7F));
            out.write((int) (v & 0x7F));
        }
        return tlv(0x06, out.toByteArray());
    }

    private static byte[] time(long millis) {
        SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return tlv(0x17, utc.format(new Date(millis)).getBytes(StandardCharsets.US_ASCII));
    }
}
