/*
 * Implements the generic data access interface on top of a DynamoDBMapper shared by all calls. The
 * single instance comes from instance(), which uses double-checked locking. Save, delete,
 * primary-key loading and index queries each log the request, then delegate to the mapper. Each
 * catches every exception, logs it and returns null. Callers therefore see failure only as a null
 * result.
 */
package com.zentatia.ebus.service.dao;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBMapper;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBQueryExpression;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.zentatia.ebus.service.manager.DynamoDBManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * Storing data in Amazon DynamoDB
 *  
 */

public class DynamoDBDaoImpl implements Dao {

    final static Logger logger = LogManager.getLogger(DynamoDBDaoImpl.class);
    /**
     * Created once when the class loads and shared by every call on every thread.
     */
    private final static DynamoDBMapper mapper = DynamoDBManager.mapper();
    /**
     * volatile lets the double-checked locking in instance() publish a fully constructed object to
     * other threads.
     */
    private static volatile DynamoDBDaoImpl instance;

    private DynamoDBDaoImpl() {}

    public static DynamoDBDaoImpl instance(){
        // The first check skips locking once the instance exists; the second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if( instance == null ){
            synchronized( DynamoDBDaoImpl.class ){
                if( instance == null ){
                    instance = new DynamoDBDaoImpl();
                }
            }
        }

        return instance;
    }

    @Override
    public <T> T saveOrUpdate(T table) {

        // A null argument throws NullPointerException here, before the try, so it reaches the
        // caller rather than being logged.
        logger.info(String.format("saveOrUpdate() Table %s = %s ", table.getClass().getName(), table.toString()));

        T tableSaved = null;

        try {

            // Save the item
            mapper.save(table);
            // Assigned only after save returns, so any failure leaves the result null; on success
            // the caller gets back the same object it passed in.
            tableSaved = table;

        } catch (AmazonServiceException ase) {

            // AmazonServiceException extends AmazonClientException, so it has to be caught first;
            // the handlers run from most to least specific.
            logger.error("Amazon Service Exception: Error Message: " + ase.getMessage() + "AWS Error Code: "
                            + ase.getErrorCode());
        } catch (AmazonClientException ace) {
            logger.error("Amazon Client Exception: " + ace.getMessage());
        } catch (Exception ex) {
            // Exceptions are logged and swallowed here, not rethrown, so a caller that needs to
            // know about failure must check for null.
            logger.error("Exception: " + ex.getMessage());
        }

        return tableSaved;
    }

    @Override
    public <T> T delete(T table) {

        logger.info(String.format("delete () Table %s = %s ", table.getClass().getName(), table.toString()));

        T tableSaved = null;

        try {

            // Delete the item
            mapper.delete(table);
            // As in saveOrUpdate, the object passed in is returned on success and null on any
            // error.
            tableSaved = table;

        } catch (AmazonServiceException ase) {

            logger.error("Amazon Service Exception: Error Message: " + ase.getMessage() + "AWS Error Code: "
                            + ase.getErrorCode());
        } catch (AmazonClientException ace) {
            logger.error("Amazon Client Exception: " + ace.getMessage());
        } catch (Exception ex) {
            logger.error("Exception: " + ex.getMessage());
        }

        return tableSaved;
    }

    @Override
    public <T> T findByPrimaryKey(Class<T> table, String key) {
        logger.info(String.format("find object withTable %s = %s ", table.getClass().getName(), table.toString()));

        // Stays null both when no item has this key and when the load fails, so a null result does
        // not tell these cases apart.
        T returnedObject = null;

        try {

            // Retrieve the object

            returnedObject = mapper.load(table, key);

        } catch (AmazonServiceException ase) {

            logger.error("Amazon Service Exception: Error Message: " + ase.getMessage() + "AWS Error Code: "
                            + ase.getErrorCode());
        } catch (AmazonClientException ace) {
            logger.error("Amazon Client Exception: " + ace.getMessage());
        } catch (Exception ex) {
            logger.error("Exception: " + ex.getMessage());
        }

        return returnedObject;

    }


    @Override
    public <T> List<T> findBySecondaryIndex (Class<T> table, String key, String value){

        logger.info(String.format("find object withTable %s = %s ", table.getClass().getName(), table.toString()));

        List<T> list = null;

        try {

            // Using a placeholder lets the attribute name appear in the expression even if it is a
            // DynamoDB reserved word.
            Map<String,String> expressionAttributesNames = new HashMap<>();
            // For key "email" and value "x", the maps become {"#emailKey": "email"} and
            // {":emailValue": S "x"}, the index is "email-index" and the condition is "#emailKey =
            // :emailValue".
            expressionAttributesNames.put(String.format("#%sKey", key), key);
            logger.info("findBySecondaryIndex() expressionAttributesNames = "+expressionAttributesNames.toString());

            Map<String, AttributeValue> expressionAttributeValues = new HashMap<String, AttributeValue>();
            expressionAttributeValues.put(String.format(":%sValue", key), new AttributeValue().withS(value));
            logger.info("findBySecondaryIndex() expressionAttributeValues = "+expressionAttributeValues.toString());

            // The table needs an index named key + "-index" keyed on that attribute; reads are
            // eventually consistent, the only kind a global secondary index accepts.
            DynamoDBQueryExpression<T> queryExpression = new DynamoDBQueryExpression<T>()
                    .withIndexName(key+"-index")
                    .withKeyConditionExpression(String.format("#%sKey = :%sValue", key, key))
                    .withExpressionAttributeNames(expressionAttributesNames)
                    .withExpressionAttributeValues(expressionAttributeValues)
                    .withConsistentRead(false);

            logger.info("findBySecondaryIndex queryExpression = "+queryExpression.getKeyConditionExpression());

            // Query the index for matching items
            list = mapper.query(table, queryExpression);

        } catch (AmazonServiceException ase) {

            logger.error("Amazon Service Exception: Error Message: " + ase.getMessage() + "AWS Error Code: "
                            + ase.getErrorCode());
        } catch (AmazonClientException ace) {
            logger.error("Amazon Client Exception: " + ace.getMessage());
        } catch (Exception ex) {
            logger.error("Exception: " + ex.getMessage());
        }

        // Null on failure; otherwise the mapper's query result, which in the AWS SDK loads further
        // pages as it is iterated.
        return list;

    }
}
