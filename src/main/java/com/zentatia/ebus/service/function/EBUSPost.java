/*
 * Handles an API Gateway POST by parsing the JSON body into a LambdaBasePostRequest, hashing the
 * card number and looking it up through a DynamoDB secondary index. The matched card's linked card
 * id and user id are merged with the request fields into a GustazosTransactions message, which is
 * sent to an SQS queue. Every outcome is wrapped in a DefaultLambdaResponse whose status code also
 * becomes the HTTP status. The DAO and SQS client are static, so they are built once when the
 * class loads and shared by every invocation. Lookup and queue failures come back as checked
 * exceptions that become NOTRECORD responses, while queue-name errors are unchecked and leave the
 * handler.
 */
package com.zentatia.ebus.service.function;

import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.RequestHandler;
import com.amazonaws.services.lambda.runtime.events.APIGatewayProxyRequestEvent;
import com.amazonaws.services.lambda.runtime.events.APIGatewayProxyResponseEvent;
import com.amazonaws.services.sqs.AmazonSQS;
import com.amazonaws.services.sqs.AmazonSQSClientBuilder;
import com.amazonaws.services.sqs.model.AmazonSQSException;
import com.amazonaws.services.sqs.model.SendMessageRequest;
import com.amazonaws.services.sqs.model.SendMessageResult;
import com.zentatia.ebus.service.dao.DynamoDBDaoImpl;
import com.zentatia.ebus.service.domain.Card;
import com.zentatia.ebus.service.pojo.DefaultLambdaResponse;
import com.zentatia.ebus.service.pojo.GustazosTransactions;
import com.zentatia.ebus.service.pojo.LambdaBasePostRequest;
import com.zentatia.ebus.service.pojo.Status;
import com.zentatia.ebus.service.util.Utilities;
import com.google.gson.Gson;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EBUSPost implements RequestHandler<APIGatewayProxyRequestEvent, APIGatewayProxyResponseEvent> {

    private final static Logger logger = LogManager.getLogger(EBUSPost.class);

    private final static DynamoDBDaoImpl messageDao = DynamoDBDaoImpl.instance();

    /**
     * Built with the AWS SDK default region and credential chain; used both to resolve the queue
     * URL and to send messages.
     */
    static AmazonSQS sqsClient = AmazonSQSClientBuilder.defaultClient();

    @Override
    public APIGatewayProxyResponseEvent handleRequest(final APIGatewayProxyRequestEvent requestEvent, final Context context) {

        // The body carries the card number, so it is not logged
        logger.info("EBUSPost handleRequest --------- ");

        // The queue name comes from the environment and is resolved to a URL on every request,
        // before the body is read. An unset variable therefore makes getQueueURL throw even for a
        // bad body, and that error leaves the handler instead of producing a response.
        String EVERTEC_TRANSACTION_QUEUE = getQueueURL(Utilities.getStringEnvVariable("EVERTEC_TRANSACTION_QUEUE", ""));

        // Read only to be logged below; it plays no part in the hashing or the lookup.
        String EVERTEC_CUSTOMER_MASTER_KEY_ARN = Utilities.getStringEnvVariable("EVERTEC_CUSTOMER_MASTER_KEY_ARN", "");

        Gson gson = new Gson();
        DefaultLambdaResponse defaultLambdaResponse = null;

        LambdaBasePostRequest lambdaBasePostRequest = null;

        String messageBody = requestEvent.getBody();
        // Gson returns null for a null or empty body and throws on malformed JSON; both cases end
        // as a null request and a BAD_REQUEST response below.
        try {
            lambdaBasePostRequest = gson.fromJson(messageBody, LambdaBasePostRequest.class);
        } catch (Exception exp) {
            logger.error("Failed to get EBUS POST Transaction.. Empty Payload..");
        }

        if (lambdaBasePostRequest == null) {
            logger.error(" EBUSPost transaction null");
            defaultLambdaResponse = new DefaultLambdaResponse(null, new Status(Status.CODES.BAD_REQUEST));
        } else {
            logger.info("EBUSPost handleRequest request =  " + lambdaBasePostRequest.toString());

            //Obtaining Encription Key
            logger.info(String.format("Gustitos Key  [%s] ", EVERTEC_CUSTOMER_MASTER_KEY_ARN));
            // When Utilities.isEmpty reports the card number empty, lookup and queueing are
            // skipped and the else branch returns an ERROR response.
            if (!Utilities.isEmpty(lambdaBasePostRequest.getCard_pan_number())) {
                try {
                    // Only the masked raw number is logged; the hash is what the lookup uses.
                    logger.info(String.format("Card Pan Number           ... [%s] ", maskCardNumber(lambdaBasePostRequest.getCard_pan_number())));

                    // The hash is the key searched in the card_pan_number_hash index.
                    // getCustomerByCardNumber throws instead of returning null, so card is never
                    // null below.
                    String cardNumberHash = Utilities.hashGenerator(lambdaBasePostRequest.getCard_pan_number());
                    logger.info(String.format("Card Pan Number Encrypted ... [%s] ", cardNumberHash));

                    //Get Customer by Cypher Card Number from DynamoDB
                    Card card = getCustomerByCardNumber(cardNumberHash);
                    logger.info(String.format("Generate the GUSTAZOS Transactions"));
                    GustazosTransactions gustazosTransactions = new GustazosTransactions();
                    // The request getters reshape values on the way: the amount goes through
                    // setAmount_cents, which strips dots, getCard_type returns Y or N, and
                    // getTransaction_date_time returns epoch milliseconds as a string.
                    gustazosTransactions.setTransaction_reference_number(lambdaBasePostRequest.getTransaction_reference_number());
                    gustazosTransactions.setAmount_cents(lambdaBasePostRequest.getAmount());
                    gustazosTransactions.setMerchant_id(lambdaBasePostRequest.getMerchant_id());
                    gustazosTransactions.setCard_type_ath(lambdaBasePostRequest.getCard_type());
                    gustazosTransactions.setTransaction_date_time(lambdaBasePostRequest.getTransaction_date_time());
                    // These two values come from the stored card, not from the request.
                    gustazosTransactions.setLinked_card_id(card.getLinkedCardId());
                    gustazosTransactions.setGustazos_user_id(card.getGustazosUserId());

                    logger.info(String.format("Generate the GUSTAZOS JSON Transactions"));
                    String payloadTransaction = gson.toJson(gustazosTransactions);
                    logger.info(String.format("Sending the Gustazos Transactions...[%s] ", payloadTransaction));

                    //Sending SQS Queue
                    pushQueueRequest(EVERTEC_TRANSACTION_QUEUE, "EBUSGUSTAZOS", payloadTransaction);

                    // Success is set only after pushQueueRequest returns, because a failed send
                    // throws rather than returning false.
                    defaultLambdaResponse = new DefaultLambdaResponse(null, new Status(Status.CODES.SUCCESS));

                } catch (FailedQueueOperationException qce) {
                    logger.error("Failed to Put Transaction into the Queue.. ");
                    // Both failure paths use NOTRECORD and differ only in their message text.
                    defaultLambdaResponse = new DefaultLambdaResponse(null, new Status(Status.CODES.NOTRECORD, "Queue Not Available for Transactions."));
                } catch (FailedDBOperationException fce) {
                    logger.error("Failed to get Customer with Cypher Card number Record ");
                    defaultLambdaResponse = new DefaultLambdaResponse(null, new Status(Status.CODES.NOTRECORD, "Card pan number no found.."));
                }
            } else {
                logger.error("Invalid Encyption Key.");
                defaultLambdaResponse = new DefaultLambdaResponse(null, new Status(Status.CODES.ERROR, "Invalid Encyption Key."));
            }

        }

        APIGatewayProxyResponseEvent responseEvent = new APIGatewayProxyResponseEvent();

        responseEvent.setBody(gson.toJson(defaultLambdaResponse));
        // defaultLambdaResponse is set on every path that reaches here, and its Status code
        // doubles as the HTTP status.
        responseEvent.setStatusCode(defaultLambdaResponse.getStatus().getCode());
        return responseEvent;
    }

    /**
     * Keeps only the last four digits of a card number for logging.
     */
    private static String maskCardNumber(String cardNumber) {
        // Math.min covers short input: '4111111111111111' gives '****1111', and '123' gives
        // '****123'.
        int visible = Math.min(4, cardNumber.length());
        return "****" + cardNumber.substring(cardNumber.length() - visible);
    }

    /**
     * Sends one message and returns true. An AmazonSQSException becomes a
     * FailedQueueOperationException whose message carries the payload, while other runtime errors
     * pass straight through.
     */
    private boolean pushQueueRequest(String queueURL, String msgGroupId, String payloadJSON) throws FailedQueueOperationException {
        boolean status = true;

        try {

            // SQS accepts a message group id only on FIFO queues, and a sequence number comes back
            // only from them. Every transaction shares the group EBUSGUSTAZOS, so the queue keeps
            // them all in one order.
            SendMessageRequest send_msg_request = new SendMessageRequest()
                    .withQueueUrl(queueURL)
                    .withMessageGroupId(msgGroupId)
                    .withMessageBody(payloadJSON);
            logger.info(String.format("Posting QUEUE %s ", queueURL));
            SendMessageResult sendMessageResult = sqsClient.sendMessage(send_msg_request);
            String sequenceNumber = sendMessageResult.getSequenceNumber();
            String messageId = sendMessageResult.getMessageId();
            logger.info(String.format("SendMessage succeed with messageId " +
                    messageId + ", sequence number " + sequenceNumber + "\n"));


        } catch (AmazonSQSException aexp) {
            logger.error(String.format("AmazonSQSException %s ", aexp.getMessage()));
            status = false;
            throw new FailedQueueOperationException("Failed to Post Queue  = " + payloadJSON);
        }
        return status;
    }

    /**
     * Returns the first card found under the hash and ignores any others. A null or empty result
     * throws FailedDBOperationException.
     */
    private Card getCustomerByCardNumber(String hashKey) throws FailedDBOperationException {
        List<Card> cardlist = messageDao.findBySecondaryIndex(Card.class, "card_pan_number_hash", hashKey);

        if ((cardlist != null) && (cardlist.size() != 0)) {
            logger.info(String.format("getCustomerByCardNumber Return Size [%s] ", cardlist.size()));
            return cardlist.get(0);
        } else {
            throw new FailedDBOperationException("Failed to get customer with key = " + hashKey);
        }
    }

    /**
     * Get the URL of the specified queue.
     */
    private String getQueueURL(String queueName) throws RuntimeException {
        // Rejects a null or empty name before calling SQS. getQueueUrl itself throws for an
        // unknown queue, and all of these errors are unchecked.
        logger.info("getQueueURL() with queueName: " + queueName);
        if (queueName == null || queueName.isEmpty()) {
            throw new RuntimeException("Null or empty queue name.");
        }
        String queueURL = sqsClient.getQueueUrl(queueName).getQueueUrl();
        if (queueURL != null && !queueURL.isEmpty()) {

            logger.info("QueueName:" + queueName + " QueueURL: " + queueURL);
            return queueURL;
        } else {
            throw new RuntimeException("Null or empty queue URL.");
        }
    }

}
