/*
 * Drives EBUSPost.handleRequest directly with API Gateway request events, then checks the HTTP
 * status, the status object in the JSON body and, on success, the message put on the transaction
 * queue. A card is first linked through the DAO with its number hashed. One test covers the
 * success path; the other walks the empty body, missing card number, unknown card and oversized
 * message cases in turn.
 */
package com.zentatia.ebus.service.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.amazonaws.services.lambda.runtime.events.APIGatewayProxyRequestEvent;
import com.amazonaws.services.lambda.runtime.events.APIGatewayProxyResponseEvent;
import com.amazonaws.services.sqs.AmazonSQS;
import com.amazonaws.services.sqs.AmazonSQSClientBuilder;
import com.amazonaws.services.sqs.model.Message;
import com.amazonaws.services.sqs.model.ReceiveMessageRequest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zentatia.ebus.service.dao.DynamoDBDaoImpl;
import com.zentatia.ebus.service.domain.Card;
import com.zentatia.ebus.service.util.Utilities;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Runs under stubs/run, against the local DynamoDB, SQS and KMS stand-ins.
 */
class EBUSPostTest {

    private static APIGatewayProxyResponseEvent post(String body) {
        // A null context means the handler must not use it on these paths.
        return new EBUSPost().handleRequest(new APIGatewayProxyRequestEvent().withHttpMethod("POST").withBody(body), null);
    }

    private static String transaction(String cardNumber, String merchantId) {
        // transaction_date_time is MMddHHmmss, here 15 March 14:30:00; amount is a decimal string.
        return String.format("{\"transaction_reference_number\":\"REF-1\",\"transaction_date_time\":\"0315143000\","
                + "\"merchant_id\":\"%s\",\"amount\":\"12.50\",\"card_pan_number\":\"%s\",\"card_type\":\"VD\"}", merchantId, cardNumber);
    }

    private static JsonObject status(APIGatewayProxyResponseEvent response) {
        return JsonParser.parseString(response.getBody()).getAsJsonObject().getAsJsonObject("status");
    }

    private static void linkCard(String userId, String number, String linkedCardId) {
        Card card = new Card(userId, number, linkedCardId, "alias");
        // Hashing with Utilities.hashGenerator lets a lookup on card_pan_number_hash find the
        // card.
        card.setCardPanNumberHash(Utilities.hashGenerator(number));
        assertNotNull(DynamoDBDaoImpl.instance().saveOrUpdate(card));
    }

    @Test
    void linkedCardTransactionGoesToQueue() {
        String number = "4111111111111111";
        linkCard("user-1", number, "linked-1");

        APIGatewayProxyResponseEvent response = post(transaction(number, "M-77"));
        assertEquals(200, response.getStatusCode());
        assertEquals(200, status(response).get("code").getAsInt());

        AmazonSQS sqs = AmazonSQSClientBuilder.defaultClient();
        String queueUrl = sqs.getQueueUrl(System.getenv("EVERTEC_TRANSACTION_QUEUE")).getQueueUrl();
        // Waits up to 5 seconds and, with no maximum set, SQS returns at most one message, so the
        // size check shows one arrived.
        List<Message> messages = sqs.receiveMessage(new ReceiveMessageRequest(queueUrl).withWaitTimeSeconds(5)).getMessages();
        assertEquals(1, messages.size());
        JsonObject sent = JsonParser.parseString(messages.get(0).getBody()).getAsJsonObject();
        assertEquals("user-1", sent.get("gustazos_user_id").getAsString());
        assertEquals("linked-1", sent.get("linked_card_id").getAsString());
        assertEquals("REF-1", sent.get("transaction_reference_number").getAsString());
        assertEquals("M-77", sent.get("merchant_id").getAsString());
        // 12.50 is expected as whole cents, 1250, and card type VD as Y.
        assertEquals("1250", sent.get("amount_cents").getAsString());
        assertEquals("Y", sent.get("card_type_ath").getAsString());
        // MMddHHmmss carries no year, so only the fields it gives are checked
        LocalDateTime sentAt = LocalDateTime.ofInstant(Instant.ofEpochMilli(sent.get("transaction_date_time").getAsLong()), ZoneId.systemDefault());
        // The value is epoch milliseconds, turned back into local time in the system zone before
        // its month, day and time are compared.
        assertEquals("03-15T14:30:00", sentAt.format(DateTimeFormatter.ofPattern("MM-dd'T'HH:mm:ss")));
    }

    @Test
    void errorPathsAnswerTheirStatus() {
        // An empty body is a bad request, 400.
        assertEquals(400, post("").getStatusCode());

        APIGatewayProxyResponseEvent noCard = post("{\"transaction_reference_number\":\"REF-2\",\"amount\":\"1.00\"}");
        // A body with no card_pan_number answers 500 with this exact message.
        assertEquals(500, noCard.getStatusCode());
        assertEquals("Invalid Encyption Key.", status(noCard).get("message").getAsString());

        APIGatewayProxyResponseEvent unknown = post(transaction("4000000000000002", "M-77"));
        // A valid number that was never linked answers 404.
        assertEquals(404, unknown.getStatusCode());
        assertEquals("Card pan number no found..", status(unknown).get("message").getAsString());

        // SQS refuses a message over 256 KiB
        linkCard("user-3", "4012888888881881", "linked-3");
        // A 300,000-character merchant id pushes the message past 262,144 bytes; the refused send
        // is expected as 404, not 500.
        APIGatewayProxyResponseEvent refused = post(transaction("4012888888881881", "M".repeat(300_000)));
        assertEquals(404, refused.getStatusCode());
        assertEquals("Queue Not Available for Transactions.", status(refused).get("message").getAsString());
    }
}
