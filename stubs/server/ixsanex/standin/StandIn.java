// Backend stand-in (stubs/server): one small working replacement of the servers the app calls --
// the app backend, the challenge portal, the HLS portal, the BGM API, an Ethereum node, the
// Etherscan API and Facebook's login and Graph API -- answering on 127.0.0.1:443 over TLS from what it keeps.
package ixsanex.standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the stand-in. In tests: {@code StandIn.startOnce()} (or the JUnit rule
 * {@link StandInRule}) starts it once per JVM; {@link #storeJson()} shows what it keeps,
 * {@link #resetAll()} forgets it. On its own: {@code java -cp ... ixsanex.standin.StandIn
 * [--port 443] [--data file.json]} (see README.md).
 *
 * <p>Settings (system properties): standin.keystore (the PKCS12 key store make-cert.sh wrote,
 * default target/standin/server.p12), standin.hosts (default: the jdk.net.hosts.file in use, else
 * stubs/server/hosts; it listens on the address that file gives the services' hosts),
 * standin.seed (default: seed.json beside the hosts file, else stubs/server/seed.json),
 * standin.port (default 443).
 */
public final class StandIn {

    static final String KEYSTORE_PASSWORD = "standin";

    private static StandIn running;

    private final HttpsServer server;
    private final ExecutorService executor;
    private final Path dataFile;
    private final Path seedFile;
    private final Map<String, String> serviceByHost;
    /** Requests, resets and reads of the store run one at a time under this lock. */
    private final Object lock = new Object();
    private Store store;
    private Catalogue catalogue;
    private MainBackend main;
    private ChallengePortal challenge;
    private HlsPortal hls;
    private BgmApi bgm;
    private Ethereum ethereum;
    private FacebookGraph facebook;

    private StandIn(int port, Path keystore, Path hostsFile, Path seedFile, Path dataFile) throws Exception {
        this.dataFile = dataFile;
        this.seedFile = seedFile;
        this.serviceByHost = readServices(hostsFile);
        this.store = dataFile != null && Files.exists(dataFile) ? Store.load(dataFile) : new Store();
        wire();

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore.toFile())) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        // The JDK's own provider, whatever else (Conscrypt under Robolectric) is installed.
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        initJdkTls(ssl);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(serviceAddress(hostsFile)), port), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        final AtomicInteger count = new AtomicInteger();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", exchange -> {
            Http http = new Http(exchange);
            try {
                dispatch(http);
            } catch (Exception e) {
                e.printStackTrace();
                JsonObject error = new JsonObject();
                error.addProperty("error", String.valueOf(e));
                http.sendJson(500, error);
            }
        });
    }

    /**
     * Robolectric installs Conscrypt as the first security provider. The JDK's TLS classes,
     * initialised once per JVM, look up EC parameters for every named group, and Conscrypt
     * rejects the binary-field curves: the first SunJSSE engine made with Conscrypt first fails
     * for good. So the first engine is made here with any Conscrypt provider set aside, which is
     * then put back where it was.
     */
    private static void initJdkTls(SSLContext ssl) {
        synchronized (Security.class) {
            Provider[] providers = Security.getProviders();
            List<Provider> removed = new ArrayList<>();
            List<Integer> positions = new ArrayList<>();
            for (int i = 0; i < providers.length; i++) {
                if (providers[i].getName().startsWith("Conscrypt")) {
                    removed.add(providers[i]);
                    positions.add(i + 1);
                    Security.removeProvider(providers[i].getName());
                }
            }
            try {
                ssl.createSSLEngine().getSupportedCipherSuites();
            } finally {
                for (int i = 0; i < removed.size(); i++) {
                    Security.insertProviderAt(removed.get(i), positions.get(i));
                }
            }
        }
    }

    private void wire() throws IOException {
        catalogue = new Catalogue(seedFile, store);
        ethereum = new Ethereum(store, catalogue);
        main = new MainBackend(store, catalogue, ethereum);
        challenge = new ChallengePortal(store, catalogue);
        hls = new HlsPortal(store, catalogue);
        bgm = new BgmApi(store, catalogue);
        facebook = new FacebookGraph(store);
    }

    /** Host to service name, from the "# service: name" comment above each group of the hosts file. */
    static Map<String, String> readServices(Path hostsFile) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        String service = null;
        List<String> lines = Files.readAllLines(hostsFile, StandardCharsets.UTF_8);
        for (String raw : lines) {
            String line = raw.trim();
            if (line.startsWith("# service:")) {
                String rest = line.substring("# service:".length()).trim();
                service = rest.split("\\s+")[0];
                continue;
            }
            int hash = line.indexOf('#');
            if (hash >= 0) {
                line = line.substring(0, hash).trim();
            }
            if (line.isEmpty() || service == null) {
                continue;
            }
            String[] parts = line.split("\\s+");
            for (int i = 1; i < parts.length; i++) {
                map.put(parts[i].toLowerCase(), service);
            }
        }
        return map;
    }

    /** The address the hosts file maps the services' hosts to (where to listen); 127.0.0.1 by default. */
    static String serviceAddress(Path hostsFile) throws IOException {
        boolean inService = false;
        for (String raw : Files.readAllLines(hostsFile, StandardCharsets.UTF_8)) {
            String line = raw.trim();
            if (line.startsWith("# service:")) {
                inService = true;
            } else if (inService && !line.isEmpty() && !line.startsWith("#")) {
                return line.split("\\s+")[0];
            }
        }
        return "127.0.0.1";
    }

    private void dispatch(Http http) throws IOException {
        String service = serviceByHost.get(http.host);
        if (service == null) {
            service = serviceByPath(http);
        }
        boolean changes = !http.method.equals("GET");
        synchronized (lock) {
            switch (service) {
                case "main":
                    main.handle(http);
                    break;
                case "challenge":
                    challenge.handle(http);
                    break;
                case "hls":
                    hls.handle(http);
                    break;
                case "bgm":
                    bgm.handle(http);
                    break;
                case "ethereum":
                    ethereum.handleNode(http);
                    break;
                case "etherscan":
                    ethereum.handleExplorer(http);
                    break;
                case "facebook":
                    facebook.handle(http);
                    break;
                default:
                    http.sendText(404, "text/plain", "no service for host " + http.host);
            }
            if (changes && dataFile != null) {
                store.save(dataFile);
            }
        }
    }

    /** For a host the hosts file does not name (e.g. localhost): the service its path belongs to. */
    private static String serviceByPath(Http http) {
        if (http.path.startsWith("/IxsanexPortal/")) {
            return "challenge";
        }
        if (http.path.startsWith("/api/v2/") || http.path.startsWith("/api/user") || http.path.startsWith("/api/hrv")) {
            return "bgm";
        }
        if (http.path.startsWith("/api/auth/") || http.path.startsWith("/api/score")) {
            return "hls";
        }
        if (http.path.equals("/api") && http.method.equals("GET")) {
            return "etherscan";
        }
        if (http.path.equals("/") && http.method.equals("POST")) {
            return "ethereum";
        }
        return "main";
    }

    public Store store() {
        synchronized (lock) {
            return store;
        }
    }

    /** Everything kept, as JSON text. */
    String json() {
        synchronized (lock) {
            return Http.GSON.toJson(store);
        }
    }

    /** Forgets everything kept (members, data, chain), keeping nothing but the seed. */
    public void reset() throws IOException {
        synchronized (lock) {
            // Replacing the Store and rewiring every service drops members, sessions, synced data
            // and the whole chain history at once, so balances and transactions start again from
            // what the seed gives; a real Ethereum network keeps its blocks and balances and never
            // takes them back like this.
            store = new Store();
            wire();
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        synchronized (StandIn.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    private static Path defaultHostsFile() {
        String prop = System.getProperty("standin.hosts");
        if (prop != null) {
            return Paths.get(prop);
        }
        String jdk = System.getProperty("jdk.net.hosts.file");
        if (jdk != null) {
            return Paths.get(jdk);
        }
        return Paths.get("stubs", "server", "hosts");
    }

    /**
     * Starts the stand-in unless it already runs in this JVM. Robolectric loads test classes again
     * in each sandbox's class loader, so the one server of the JVM lives in the application class
     * loader, and these static methods reach it from any loader. Fails when the port is taken
     * (another stand-in or another test JVM using it).
     */
    public static void startOnce() {
        if (delegated("startOnce") != null) {
            return;
        }
        synchronized (StandIn.class) {
            if (running == null) {
                int port = Integer.getInteger("standin.port", 443);
                try {
                    running = start(port, null);
                } catch (BindException e) {
                    throw new IllegalStateException("port " + port + " of the stand-in's address is taken;"
                            + " stop the other stand-in (or test run of this build directory) first", e);
                } catch (Exception e) {
                    throw new IllegalStateException("backend stand-in did not start: " + e, e);
                }
            }
        }
    }

    /** Forgets all the running stand-in keeps (see {@link #reset()}). */
    public static void resetAll() {
        if (delegated("resetAll") != null) {
            return;
        }
        try {
            startedOne().reset();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Everything the running stand-in keeps, as JSON text (the Store's fields). */
    public static String storeJson() {
        Object result = delegated("storeJson");
        if (result != null) {
            return (String) result;
        }
        return startedOne().json();
    }

    private static synchronized StandIn startedOne() {
        if (running == null) {
            throw new IllegalStateException("the backend stand-in is not running: call StandIn.startOnce() first");
        }
        return running;
    }

    /**
     * Runs the static method of that name on the StandIn of the application class loader when
     * this class was loaded by another one (a Robolectric sandbox); returns its result (Boolean
     * TRUE for void), or null when this is that class already.
     */
    private static Object delegated(String method) {
        ClassLoader app = ClassLoader.getSystemClassLoader();
        if (StandIn.class.getClassLoader() == app) {
            return null;
        }
        Class<?> c;
        try {
            c = Class.forName(StandIn.class.getName(), true, app);
        } catch (ClassNotFoundException e) {
            return null;
        }
        if (c == StandIn.class) {
            return null;
        }
        try {
            Object result = c.getMethod(method).invoke(null);
            return result == null ? Boolean.TRUE : result;
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static StandIn start(int port, Path dataFile) throws Exception {
        Path hosts = defaultHostsFile();
        Path seed = hosts.toAbsolutePath().resolveSibling("seed.json");
        if (!Files.exists(seed)) {
            seed = Paths.get("stubs", "server", "seed.json");
        }
        seed = Paths.get(System.getProperty("standin.seed", seed.toString()));
        Path keystore = Paths.get(System.getProperty("standin.keystore", "target/standin/server.p12"));
        StandIn standIn = new StandIn(port, keystore, hosts, seed, dataFile);
        standIn.server.start();
        return standIn;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("standin.port", 443);
        Path data = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port") && i + 1 < args.length) {
                port = Integer.parseInt(args[++i]);
            } else if (args[i].equals("--data") && i + 1 < args.length) {
                data = Paths.get(args[++i]);
            } else {
                System.err.println("usage: StandIn [--port 443] [--data state.json]");
                System.exit(2);
            }
        }
        StandIn standIn = start(port, data);
        synchronized (StandIn.class) {
            running = standIn;
        }
        System.out.println("Backend stand-in listening on https://" + standIn.server.getAddress().getAddress().getHostAddress() + ":" + port
                + (data == null ? " (state in memory)" : " (state in " + data.toAbsolutePath() + ")"));
        Thread.currentThread().join();
    }
}
