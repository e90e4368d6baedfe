// Links a card to a user, the step that lets a posted transaction find its card: saves a Card
// with the SHA-256 hash of its number through the DAO, and prints what was saved.
// Usage (stand-ins running, stubs/env.sh sourced):
//   java -cp "$(cat target/classpath)" examples/LinkCard.java USER_ID CARD_NUMBER LINKED_CARD_ID ALIAS

import com.zentatia.ebus.service.dao.DynamoDBDaoImpl;
import com.zentatia.ebus.service.domain.Card;
import com.zentatia.ebus.service.util.Utilities;

public class LinkCard {

    public static void main(String[] args) {
        // Arguments go in Card constructor order: user id, card number, linked card id, alias.
        // Fewer than four throws ArrayIndexOutOfBoundsException.
        Card card = new Card(args[0], args[1], args[2], args[3]);
        // The hash is taken from the number exactly as typed, so a later lookup must hash the
        // identical string.
        card.setCardPanNumberHash(Utilities.hashGenerator(args[1]));
        Card saved = DynamoDBDaoImpl.instance().saveOrUpdate(card);
        System.out.println(saved == null ? "Card not saved" : String.format("Saved: %s", saved));
    }
}
