// Stand-in for AWS Lambda behind Amazon API Gateway (a host that can't run here): listens on
// localhost, turns each HTTP request into an APIGatewayProxyRequestEvent (method, path, headers,
// body), calls EBUSPost.handleRequest and answers with the response event's status code and body.
// Run on the project's class path, as stubs/start does: java -cp ... stubs/ApiGateway.java [PORT]

import com.amazonaws.services.lambda.runtime.events.APIGatewayProxyRequestEvent;
import com.amazonaws.services.lambda.runtime.events.APIGatewayProxyResponseEvent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zentatia.ebus.service.function.EBUSPost;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ApiGateway {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        EBUSPost handler = new EBUSPost();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> invoke(handler, exchange));
        server.start();
        System.out.println(String.format("API Gateway stand-in listening at: http://localhost:%s/", port));
    }

    private static void invoke(EBUSPost handler, HttpExchange exchange) throws IOException {
        Map<String, String> headers = new HashMap<>();
        exchange.getRequestHeaders().forEach((name, values) -> headers.put(name, values.get(0)));
        // Unlike API Gateway, which also fills query string parameters, multi-value headers and
        // request context, this stub sets only the method, path, first header values and body.
        APIGatewayProxyRequestEvent event = new APIGatewayProxyRequestEvent()
                .withHttpMethod(exchange.getRequestMethod())
                .withPath(exchange.getRequestURI().getPath())
                .withHeaders(headers)
                .withBody(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        int status;
        String body;
        try {
            APIGatewayProxyResponseEvent response = handler.handleRequest(event, null);
            status = response.getStatusCode();
            body = response.getBody();
        } catch (RuntimeException e) {
            // API Gateway answers this way when the function fails
            e.printStackTrace();
            status = 502;
            body = "{\"message\": \"Internal server error\"}";
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
