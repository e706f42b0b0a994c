// Stand-in for the outbound email service: prints each notice that the program POSTs and answers 200.
// Run: java stubs/OutboundEmailService.java [port]
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OutboundEmailService {

    private static final Pattern PATH =
            Pattern.compile("/outbound-email/v1/email/notifications/domains/([^/]+)/profiles/([^/]+)");

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
            boolean notice = "POST".equals(exchange.getRequestMethod()) && path.matches();
            if (notice) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                System.out.println("domainId " + path.group(1) + " profileId " + path.group(2) + ": " + body);
            }
            exchange.sendResponseHeaders(notice ? 200 : 404, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Outbound email stand-in on port " + port);
    }
}
