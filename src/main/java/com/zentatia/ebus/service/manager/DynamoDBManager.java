package com.zentatia.ebus.service.manager;

import com.amazonaws.services.dynamodbv2.AmazonDynamoDB;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClientBuilder;
import com.amazonaws.services.dynamodbv2.datamodeling.AttributeEncryptor;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBMapper;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBMapperConfig;
import com.amazonaws.services.dynamodbv2.datamodeling.encryption.providers.DirectKmsMaterialProvider;
import com.amazonaws.services.kms.AWSKMS;
import com.amazonaws.services.kms.AWSKMSClientBuilder;
import com.zentatia.ebus.service.util.Utilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds the DynamoDBMapper that encrypts and signs item attributes with the KMS key named by
 * EVERTEC_CUSTOMER_MASTER_KEY_ARN; DoNotEncrypt and DoNotTouch annotations on a table class
 * exempt its attributes.
 */
public class DynamoDBManager {

    private final static Logger logger = LogManager.getLogger(DynamoDBManager.class);

    private DynamoDBManager() {}

    /**
     * Each call builds new DynamoDB and KMS clients and a new mapper. Callers that keep one mapper
     * avoid rebuilding them.
     */
    public static DynamoDBMapper mapper() {
        String keyArn = Utilities.getStringEnvVariable("EVERTEC_CUSTOMER_MASTER_KEY_ARN", "");
        // The full key ARN goes into the log at info level.
        logger.info(String.format("DynamoDBManager mapper() encryption key [%s] ", keyArn));

        // The default clients take region and credentials from the SDK's default provider chains,
        // so the environment decides which endpoints are used.
        AmazonDynamoDB dynamoDB = AmazonDynamoDBClientBuilder.defaultClient();
        AWSKMS kms = AWSKMSClientBuilder.defaultClient();

        // The encryptor refuses any save behavior but PUT or CLOBBER
        DynamoDBMapperConfig config = DynamoDBMapperConfig.builder()
                .withSaveBehavior(DynamoDBMapperConfig.SaveBehavior.PUT)
                .build();
        // Attributes are signed as well as encrypted, so an item whose stored bytes were changed
        // outside the mapper fails to load.
        return new DynamoDBMapper(dynamoDB, config, new AttributeEncryptor(new DirectKmsMaterialProvider(kms, keyArn)));
    }
}
