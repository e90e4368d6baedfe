/*
 * Holds one link between a user id and a card as four mutable strings: user id, linked card id,
 * card PAN and transaction code. The no-argument constructor leaves all four null. The
 * four-argument constructor assigns them in parameter order, and since all four are Strings,
 * swapped arguments still compile.
 */
package pojo;

/**
 *
 * This is a pojo class modeled for a linked Gustazos user card
 *
 */
public class GustazosCardRecord {

    //region global attr
    private String gustazos_user_id;
    private String linked_card_id;
    /**
     * Stored exactly as passed, with no format or length check.
     */
    private String card_pan_number;
    private String transaction_code;
    //endregion global attr

    //region constructor
    public GustazosCardRecord(){

    }
    /**
     * Argument order must match user id, linked card id, PAN, then transaction code.
     */
    public GustazosCardRecord( String gustazos_user_id, String linked_card_id, String card_pan_number, String transaction_code){
        this.gustazos_user_id = gustazos_user_id;
        this.linked_card_id = linked_card_id;
        this.card_pan_number = card_pan_number;
        this.transaction_code = transaction_code;
    }
    //endregion constructor

    //region getters / setters
    public String getGustazos_user_id() {
        return gustazos_user_id;
    }

    public void setGustazos_user_id(String gustazos_user_id) {
        this.gustazos_user_id = gustazos_user_id;
    }

    public String getLinked_card_id() {
        return linked_card_id;
    }

    public void setLinked_card_id(String linked_card_id) {
        this.linked_card_id = linked_card_id;
    }

    public String getCard_pan_number() {
        return card_pan_number;
    }

    public void setCard_pan_number(String card_pan_number) {
        this.card_pan_number = card_pan_number;
    }

    public String getTransaction_code() {
        return transaction_code;
    }

    public void setTransaction_code(String transaction_code) {
        this.transaction_code = transaction_code;
    }
    //endregion getters / setters
}
