/*
 * Checks the DAO by saving cards, customers and base items and reading them back, both through the
 * DAO and through a plain client that sees Cards attributes exactly as stored. The tests use
 * distinct keys, and only the first deletes what it saved.
 */
package com.zentatia.ebus.service.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazonaws.services.dynamodbv2.AmazonDynamoDB;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClientBuilder;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.zentatia.ebus.service.domain.Base;
import com.zentatia.ebus.service.domain.Card;
import com.zentatia.ebus.service.domain.Customer;
import com.zentatia.ebus.service.util.Utilities;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Runs under stubs/run, against the local DynamoDB and KMS stand-ins.
 */
class DynamoDBDaoImplTest {

    private final DynamoDBDaoImpl dao = DynamoDBDaoImpl.instance();
    private final AmazonDynamoDB dynamoDB = AmazonDynamoDBClientBuilder.defaultClient();

    /** The item as stored, read past the encrypting mapper. */
    private Map<String, AttributeValue> rawCard(String linkedCardId) {
        // Copied into a HashMap so the test holds a map it can change and pass back to putItem; a
        // missing item leaves getItem's map null and the copy throws.
        return new HashMap<>(dynamoDB.getItem("Cards", Map.of("linked_card_id", new AttributeValue(linkedCardId))).getItem());
    }

    @Test
    void cardNumberIsStoredEncryptedAndFoundByItsHash() {
        String number = "5500005555555559";
        String hash = Utilities.hashGenerator(number);
        Card card = new Card("user-2", number, "linked-2", "second card");
        card.setCardPanNumberHash(hash);
        assertNotNull(dao.saveOrUpdate(card));

        Map<String, AttributeValue> raw = rawCard("linked-2");
        // The number is stored as binary ciphertext, while the hash stays a plain string so the
        // index lookup below can match it.
        assertNull(raw.get("card_pan_number").getS());
        assertNotNull(raw.get("card_pan_number").getB());
        assertEquals(hash, raw.get("card_pan_number_hash").getS());

        assertEquals(number, dao.findByPrimaryKey(Card.class, "linked-2").getCardPanNumber());
        // Exactly one hit holds only while no other saved card shares this number.
        List<Card> found = dao.findBySecondaryIndex(Card.class, "card_pan_number_hash", hash);
        assertEquals(1, found.size());
        assertEquals(number, found.get(0).getCardPanNumber());

        assertNotNull(dao.delete(card));
        assertNull(dao.findByPrimaryKey(Card.class, "linked-2"));
    }

    @Test
    void cardWhoseSignedNumberWasChangedDoesNotLoad() {
        Card card = new Card("user-4", "4222222222222", "linked-4", "fourth card");
        assertNotNull(dao.saveOrUpdate(card));
        Map<String, AttributeValue> raw = rawCard("linked-4");
        ByteBuffer number = raw.get("card_pan_number").getB();
        // Flips the lowest bit of the last byte in place, e.g. 0x41 becomes 0x40, so putItem
        // writes back a value that no longer matches its signature.
        number.put(number.limit() - 1, (byte) (number.get(number.limit() - 1) ^ 1));
        dynamoDB.putItem("Cards", raw);

        // A failed signature check is expected to surface as null, not as an exception.
        assertNull(dao.findByPrimaryKey(Card.class, "linked-4"));
    }

    @Test
    void customerAndBaseGetGeneratedIdAndTimeToLive() {
        Customer saved = dao.saveOrUpdate(new Customer(7));
        assertNotNull(saved.getGustazos_user_id());
        // Time to live is in epoch seconds a week ahead, 7 × 86400 = 604800 seconds past now; the
        // extra 60 seconds absorb the run time.
        long weekAhead = System.currentTimeMillis() / 1000 + 7 * 86400;
        // an hour either way for a daylight saving shift
        assertTrue(Math.abs(saved.getTimetolive().longValue() - weekAhead) <= 3600 + 60);

        Customer loaded = dao.findByPrimaryKey(Customer.class, saved.getGustazos_user_id());
        assertEquals(saved.getTimetolive(), loaded.getTimetolive());

        Base base = dao.saveOrUpdate(new Base(30));
        assertEquals(base.getTimetolive(), dao.findByPrimaryKey(Base.class, base.getRID()).getTimetolive());
    }
}
