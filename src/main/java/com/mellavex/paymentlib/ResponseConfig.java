/*
 * Builds a lookup table that maps gateway response codes, held as strings, to readable
 * descriptions, and keeps a few class-level values beside it. Each constructor call allocates a
 * new HashMap and fills it with one put per code, so every instance owns its own copy of the
 * table. finalRespJson, loadurl, merchanKey and startTrxn are static, so all instances share them
 * and no constructor call resets them. The class defines no lookup method; callers in the same
 * package read the respCode field directly, and get returns either the description or null.
 */
package com.mellavex.paymentlib;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds no logic beyond the constructor, so a description is only available once an instance
 * exists; code that needs only the static fields can use them without constructing anything,
 * because they are not tied to an instance.
 */
public class ResponseConfig {

    /**
     * Static, so one JSONObject reference is shared by every ResponseConfig instance and every
     * caller in the process; it starts as null until some code assigns it. Constructing a new
     * ResponseConfig leaves whatever was stored here unchanged.
     */
    public static JSONObject finalRespJson;
    // Gateway response codes mapped to their descriptions
    HashMap<String, String> respCode;
    /**
     * Static boolean that defaults to false; it is shared across instances, so a value set through
     * one part of the program is seen by every other reader until reassigned.
     */
    public static boolean loadurl;
    /**
     * Static String that stays null until assigned; being class-level, it holds a single value for
     * the whole process rather than one per instance, so two flows that each assign it will
     * overwrite one another.
     */
    public static String merchanKey;
    /**
     * Static flag defaulting to false and shared like loadurl; the constructor never writes it, so
     * building a new table does not clear a value left by an earlier flow.
     */
    public static boolean startTrxn;

    /**
     * Fills the table in one pass of unconditional puts, with no input and no failure path other
     * than running out of memory. HashMap.put replaces the value when a key is inserted again, so
     * if a code were added twice the later description would win. Because the map is rebuilt for
     * each new instance, creating many instances repeats all of this work; holding on to one
     * instance avoids that.
     */
    public ResponseConfig() {
        // A plain HashMap is not synchronized; filling it happens inside the constructor, but any
        // later put or remove through the non-final field while other threads read it needs
        // outside coordination.
        respCode = new HashMap<String, String>();

        // Keys are compared as exact strings, so success is found only under "000"; a caller that
        // turns the integer 0 into text with String.valueOf gets "0", and get("0") returns null
        // instead of this description.
        respCode.put("000", "Transaction Successful");
        // Unlike the three-character codes around it, pending is stored under the one-character
        // key "1"; a padded lookup such as get("001") misses and returns null, so callers must
        // pass the code exactly as shown.
        respCode.put("1", "Pending for Authorisation");
        // The 101 to 105 block covers faults in building or reading the ISO message, rather than
        // decisions about the card or the account. The stored text is kept exactly as written,
        // including the leading dash here.
        respCode.put("101", "-Field is blank in a request");
        respCode.put("102", "Internal Mapping for ISO not set");
        respCode.put("103", "ISO message field configuration not found");
        respCode.put("104", "Response Code not found in ISO message");
        respCode.put("105", "Problem while creating or parsing ISO Message");
        // The 2xx block covers checks on terminal, merchant, institution and card data. Status
        // failures come in triples ordered Deactive, Closed, Invalid, so for example 212, 213 and
        // 214 are the merchant's three states.
        respCode.put("201", "Terminal does not exists");
        respCode.put("202", "Merchant does not exists");
        respCode.put("203", "Institution does not exists");
        respCode.put("204", "Card prefix is not belong to corresponding card Type");
        respCode.put("205", "Card not allowed for this transaction");
        respCode.put("206", "Negative IP, Customer is not allowed to perform Transaction");
        respCode.put("207", "Original Transaction not found");
        respCode.put("208", "Transaction Flow not set for Transaction Type");
        respCode.put("209", "Terminal status is Deactive, Transaction Declined");
        respCode.put("210", "Terminal status is Closed, Transaction Declined");
        respCode.put("211", "Terminal status is Invalid, Transaction Declined");
        respCode.put("212", "Merchant status is Deactive, Transaction Declined");
        respCode.put("213", "Merchant status is Closed, Transaction Declined");
        respCode.put("214", "Merchant status is Invalid, Transaction Declined");
        respCode.put("215", "Institution status is Deactive, Transaction Declined");
        respCode.put("216", "Institution status is Closed, Transaction Declined");
        respCode.put("217", "Institution status is Invalid, Transaction Declined");
        // MOD10 is the card-number checksum test; a failure here is reported under 218, while the
        // issuer-side form of the same idea appears as "5O6" further down, so the same kind of
        // problem can surface under two different keys.
        respCode.put("218", "MOD10 Check Failed");
        respCode.put("219", "Card Type not supported by Merchant");
        respCode.put("220", "CVV Check Failed, CVV value not present");
        respCode.put("221", "AVS Capture Check Failed, Could not find Customer Address");
        respCode.put("222", "Customer Info Check failed, Could not find Customer Information");
        respCode.put("223", "Card expiry date is not greater than current date");
        respCode.put("224", "Invalid Login Attempts exceeded");
        respCode.put("225", "Wrong Terminal password, Please Re-Initiate transaction");
        respCode.put("226", "Negative Country, Customer is not allowed to perform Transaction");
        respCode.put("227", "Card type not supported by institution");
        respCode.put("228", "Multiple captures not allowed");
        respCode.put("229", "Original transaction was done by different terminal, relative transaction not allowed for this terminal");
        respCode.put("230", "Instrument Type not supported");
        respCode.put("231", "Card Number doesnot belong to instrument Type present in Bin");
        respCode.put("232", "Instrument Type is not allowed for given Merchant");
        respCode.put("233", "Recurring instrument Type doesnot matches with payment method");
        respCode.put("234", "Card Data doesnot belong to instrument Type present in Global Instrument Table");
        respCode.put("235", "Global Instrument Table doesnot contain values for given ID");
        // There is no put for "236", so get("236") returns null even though 235 and 237 are both
        // present; gaps like this recur throughout the table, and callers must handle a null
        // description.
        respCode.put("237", "Payment Session Timeout");
        respCode.put("238", "Transaction already initiated");
        respCode.put("239", "Merchant is inactive");
        // From 301 onward the entries come in triples by level, Terminal then Merchant then
        // Institution. For the triple that starts at 304, (code - 304) gives the level: 305 - 304
        // = 1, which is Merchant.
        respCode.put("301", "Transaction is not allowed for given Terminal");
        respCode.put("302", "Transaction is not allowed for given Merchant");
        respCode.put("303", "Transaction is not allowed for given Institution");
        respCode.put("304", "Currency not supported for given Terminal");
        respCode.put("305", "Currency not supported for given Merchant");
        respCode.put("306", "Currency not supported for given Institution");
        // The velocity and profile triples from 307 to 339 keep the Terminal, Merchant,
        // Institution order. For example, 316 to 318 are missing velocity profiles, and 317 - 316
        // = 1 selects Merchant.
        respCode.put("307", "Velocity Check Failed, Velocity Profile not found, Level - Terminal");
        respCode.put("308", "Velocity Check Failed, Velocity Profile not found, Level - Merchant");
        respCode.put("309", "Velocity Check Failed, Velocity Profile not found, Level - Institution");
        respCode.put("310", "Transaction Profile not set for Terminal, Unable to check Transaction Profile");
        respCode.put("311", "Transaction Profile not set for Merchant, Unable to check Transaction Profile");
        respCode.put("312", "Transaction Profile not set for Institution, Unable to check Transaction Profile");
        respCode.put("313", "Currency Profile not set for Terminal, Unable to check Currency Profile");
        respCode.put("314", "Currency Profile not set for Merchant, Unable to check Currency Profile");
        respCode.put("315", "Currency Profile not set for Institution, Unable to check Currency Profile");
        respCode.put("316", "Velocity Profile not set for Terminal, Unable to check Velocity Profile");
        respCode.put("317", "Velocity Profile not set for Merchant, Unable to check Velocity Profile");
        respCode.put("318", "Velocity Profile not set for Institution, Unable to check Velocity Profile");
        // Refund limit failures 319 to 321 follow the same three-level order; 321 - 319 = 2
        // selects Institution, matching the text.
        respCode.put("319", "Refund Limit exceeds for Terminal");
        respCode.put("320", "Refund Limit exceeds for Merchant");
        respCode.put("321", "Refund Limit exceeds for Institution");
        // Amount bounds are split into two triples: below minimum (322 to 324) and above maximum
        // (325 to 327). A code of 326 gives 326 - 325 = 1, which is the Merchant level of the
        // maximum check.
        respCode.put("322", "Velocity Check Failed, Transaction amount below Minimum amount allowed, Level - Terminal");
        respCode.put("323", "Velocity Check Failed, Transaction amount below Minimum amount allowed, Level - Merchant");
        respCode.put("324", "Velocity Check Failed, Transaction amount below Minimum amount allowed, Level - Institution");
        respCode.put("325", "Velocity Check Failed, Transaction amount exceeds Maximum amount allowed, Level - Terminal");
        respCode.put("326", "Velocity Check Failed, Transaction amount exceeds Maximum amount allowed, Level - Merchant");
        respCode.put("327", "Velocity Check Failed, Transaction amount exceeds Maximum amount allowed, Level - Institution");
        respCode.put("328", "Velocity Check Failed, Level - Terminal");
        respCode.put("329", "Velocity Check Failed, Level - Merchant");
        respCode.put("330", "Velocity Check Failed, Level - Institution");
        respCode.put("331", "Velocity Check Failed, Transaction exceeds, Daily Total transaction count, Level - Terminal");
        respCode.put("332", "Velocity Check Failed, Transaction exceeds, Daily Total transaction count, Level - Merchant");
        respCode.put("333", "Velocity Check Failed, Transaction exceeds, Daily Total transaction count, Level - Institution");
        respCode.put("334", "Velocity Check Failed, Transaction amount exceeds, Daily Total transaction amount allowed, Level - Terminal");
        respCode.put("335", "Velocity Check Failed, Transaction amount exceeds, Daily Total transaction amount allowed, Level - Merchant");
        respCode.put("336", "Velocity Check Failed, Transaction amount exceeds, Daily Total transaction amount allowed, Level - Institution");
        respCode.put("337", "Velocity Check Failed, Transaction exceeds Total transaction count of this Card, Level - Terminal");
        respCode.put("338", "Velocity Check Failed, Transaction exceeds Total transaction count of this Card, Level - Merchant");
        respCode.put("339", "Velocity Check Failed, Transaction exceeds Total transaction count of this Card, Level - Institution");
        // From 340 to 351 the layout changes to Weekly/Monthly pairs per level instead of triples.
        // For counts starting at 340, (code - 340) / 2 picks the level and an odd remainder means
        // Monthly: 343 gives 3 / 2 = 1 (Merchant) with remainder 1 (Monthly).
        respCode.put("340", "Velocity Check Failed, Transaction exceeds, Weekly Total transaction count, Level - Terminal");
        respCode.put("341", "Velocity Check Failed, Transaction exceeds, Monthly Total transaction count, Level - Terminal");
        respCode.put("342", "Velocity Check Failed, Transaction exceeds, Weekly Total transaction count, Level - Merchant");
        respCode.put("343", "Velocity Check Failed, Transaction exceeds, Monthly Total transaction count, Level - Merchant");
        respCode.put("344", "Velocity Check Failed, Transaction exceeds, Weekly Total transaction count, Level - Institution");
        respCode.put("345", "Velocity Check Failed, Transaction exceeds, Monthly Total transaction count, Level - Institution");
        // The amount pairs follow the same layout from 346. For 349, 349 - 346 = 3, so 3 / 2 = 1
        // selects Merchant and the remainder 1 selects Monthly, which matches the stored text.
        respCode.put("346", "Velocity Check Failed, Transaction amount exceeds, Weekly Total transaction amount allowed, Level - Terminal");
        respCode.put("347", "Velocity Check Failed, Transaction amount exceeds, Monthly Total transaction amount allowed, Level - Terminal");
        respCode.put("348", "Velocity Check Failed, Transaction amount exceeds, Weekly Total transaction amount allowed, Level - Merchant");
        respCode.put("349", "Velocity Check Failed, Transaction amount exceeds, Monthly Total transaction amount allowed, Level - Merchant");
        respCode.put("350", "Velocity Check Failed, Transaction amount exceeds, Weekly Total transaction amount allowed, Level - Institution");
        respCode.put("351", "Velocity Check Failed, Transaction amount exceeds, Monthly Total transaction amount allowed, Level - Institution");
        // Codes 352, 353, 355, 356 and 357 have no entries, so looking them up returns null; the
        // next present keys are 354 and then 358.
        respCode.put("354", "Invalid Beneficiary Currency");
        respCode.put("358", "Token not found in vault");
        respCode.put("359", "Unable to generate Token,Error occurred");
        // Codes 360 to 366 form a block for a single wallet destination, covering enablement,
        // failure, OTP retry and destination support. Their texts are stored as given, including
        // the mixed spellings of the wallet's name.
        respCode.put("360", "STC PAY not enabled for terminal");
        respCode.put("361", "STC pay transaction Failed");
        respCode.put("362", "STC pay dose not support Apple pay transaction");
        respCode.put("363", "Non 3D terminal is not allowed to process STCPAY transaction");
        respCode.put("364", "Transaction failed due to maximum OTP retry limit reach");
        respCode.put("365", "Error Occurred While Getting Response from STCPAY");
        respCode.put("366", "Destination configured in cardbrand not supported for STCPAY");
        // Codes 371 to 379 concern recurring subscriptions: missing or invalid ids and types, date
        // order, cancellation, renewal and completed installments. Codes 367 to 370 have no
        // entries before this block.
        respCode.put("371", "Please provide  subscription id for recurring request");
        respCode.put("372", "Subscription id not valid or not available");
        respCode.put("373", "Please provide valid subscription type for recurring request");
        respCode.put("374", "Recurring transaction date should be greater than or equal to payment start date");
        respCode.put("375", "Failed to cancel Subscription");
        respCode.put("376", "Subscription already cancelled");
        respCode.put("377", "Failed to renew Subscription");
        respCode.put("378", "No of recurring transactions cannot be less than processed transaction");
        respCode.put("379", "For this subscriptionid installment/subscription already completed. cannot cancel now");
        // Codes 380 to 400 cover B2B payments. Most describe a missing or wrongly sized
        // beneficiary or customer field, so a caller showing these texts learns which request
        // field was rejected.
        respCode.put("380", "Failed To generate schedule for B2B paymentn");
        respCode.put("381", "Error occurred while parsing B2B XML response");
        respCode.put("382", "B2B transaction failed");
        respCode.put("383", "Customer Account Number Is Required");
        respCode.put("384", "Customer Name Is Not Available In Request");
        respCode.put("385", "Beneficiary Name Is Not Available In Request Or Wrong Length");
        respCode.put("386", "Beneficiary Account Number Is Required Or Wrong Length");
        respCode.put("387", "Beneficiary BankCode Is Required Or Wrong Length");
        respCode.put("388", "Invalid Sub Interface Code");
        respCode.put("389", "B2B transactions Not Enabled For Terminal");
        respCode.put("390", "Multiple Beneficiary Not Supported For Selected  Interface");
        respCode.put("391", "Beneficiary Not Available in request");
        respCode.put("392", "Invalid Date Format For Payment Start Date");
        respCode.put("393", "Sub Interface Supported for Selected destination");
        respCode.put("394", "PG service down");
        respCode.put("395", "Beneficiary amount is invalid");
        respCode.put("396", "Sum of beneficiary amount and transaction amount should be same");
        respCode.put("397", "B2B Payment start date  should be greater than current date");
        respCode.put("398", "Invalid Payment Details");
        respCode.put("399", "Invalid Length Of Beneficiary Address");
        respCode.put("400", "Invalid Length Of Beneficiary Bank Address");
        // The 4xx block covers routing the message to a destination: not configured, lookup
        // failed, cannot route, no routing details, or not logged on.
        respCode.put("401", "Destination is not configured");
        respCode.put("402", "Can not lookup Destination to send message");
        respCode.put("403", "Unable to route Message to Destination");
        respCode.put("404", "Unable to get routing details");
        respCode.put("405", "Destination does Not Logged on");
        // Issuer responses are stored as 5 followed by two more characters. Numeric ones run from
        // 501 to 599, and lettered ones follow from 5N0 onward, so a bank reply can only be shown
        // here once it has been given that leading 5.
        respCode.put("501", "Refer to card issuer");
        respCode.put("502", "Refer to card issuer, special condition");
        respCode.put("503", "Invalid Merchant or Service Provider");
        respCode.put("504", "Pick-up card");
        respCode.put("505", "Do not honour");
        respCode.put("506", "Error");
        respCode.put("507", "Pick-up card, special condition");
        respCode.put("508", "Honour with identification");
        respCode.put("509", "Request in progress");
        respCode.put("510", "Approved, partial");
        respCode.put("511", "Approved, VIP");
        respCode.put("512", "Invalid transaction");
        respCode.put("513", "Invalid amount");
        respCode.put("514", "Invalid card number");
        respCode.put("515", "No such issuer");
        respCode.put("516", "Approved, update track 3");
        respCode.put("517", "Operator Cancelled");
        respCode.put("518", "Customer dispute");
        respCode.put("519", "Re enter transaction");
        respCode.put("520", "Invalid response");
        respCode.put("521", "No action taken");
        respCode.put("522", "Suspected malfunction");
        respCode.put("523", "Unacceptable transaction fee");
        respCode.put("524", "File update not supported");
        respCode.put("525", "Unable to locate record");
        respCode.put("526", "Duplicate record");
        respCode.put("527", "File update edit error");
        respCode.put("528", "File update file locked");
        // There is no entry for "529"; the table moves from 528 straight to 530, so get("529")
        // returns null.
        respCode.put("530", "File update failed");
        respCode.put("531", "Bank not supported");
        respCode.put("532", "Completed partially");
        respCode.put("533", "Expired card, pick-up");
        respCode.put("534", "Suspected fraud, pick-up");
        respCode.put("535", "Contact acquirer, pick-up");
        respCode.put("536", "Restricted card, pick-up");
        respCode.put("537", "Call acquirer security, pick-up");
        respCode.put("538", "PIN tries exceeded, pick-up");
        respCode.put("539", "No credit account");
        respCode.put("540", "Function not supported");
        respCode.put("541", "Lost card (Contact Bank)");
        respCode.put("542", "No universal account");
        respCode.put("543", "Stolen card");
        respCode.put("544", "No investment account");
        // Codes 545 to 550 are absent, so the next key after 544 is 551; a reply in that range
        // resolves to null.
        respCode.put("551", "Not sufficient funds (Client to Contact Bank)");
        respCode.put("552", "No check account");
        respCode.put("553", "No savings account");
        respCode.put("554", "Expired card (Contact Bank)");
        respCode.put("555", "Incorrect PIN");
        respCode.put("556", "No card record");
        respCode.put("557", "Transaction not permitted to cardholder");
        respCode.put("558", "Transaction not permitted on terminal");
        respCode.put("559", "Suspected fraud");
        respCode.put("560", "Contact acquirer");
        respCode.put("561", "Exceeds withdrawal limit");
        respCode.put("562", "Restricted card");
        respCode.put("563", "Security violation");
        respCode.put("564", "Original amount incorrect");
        respCode.put("565", "Exceeds withdrawal frequency");
        respCode.put("566", "Call acquirer security");
        respCode.put("567", "Hard capture");
        respCode.put("568", "Response received too late");
        // Keys 569 to 574 have no entries; the table jumps from 568 to 575.
        respCode.put("575", "PIN tries exceeded");
        respCode.put("576", "Approved country club");
        respCode.put("577", "Intervene, bank approval required");
        respCode.put("578", "Original transaction could not be found");
        respCode.put("579", "approved administrative transaction");
        respCode.put("580", "Approved national negative file hit OK");
        respCode.put("581", "Approved commercial");
        respCode.put("582", "No security module");
        respCode.put("583", "No accounts");
        respCode.put("584", "No PBF");
        respCode.put("585", "PBF update error");
        respCode.put("586", "Invalid authorisation type");
        respCode.put("587", "Bad Track 2 bank offline");
        respCode.put("588", "PTLF error");
        respCode.put("589", "Invalid route service");
        respCode.put("590", "Cut-off in progress");
        respCode.put("591", "Issuer or switch inoperative");
        respCode.put("592", "Routing error");
        respCode.put("593", "Violation of law");
        respCode.put("594", "Duplicate transaction");
        respCode.put("595", "Reconcile error");
        respCode.put("596", "Communication System malfunction");
        respCode.put("597", "Communication Error");
        respCode.put("598", "Exceeds cash limit");
        // 599 does not describe a specific decline; its text tells the reader to look at the
        // bank's own response code, which this table does not hold.
        respCode.put("599", "Host Response,Please check bank response code");
        // Lettered keys run in blocks of ten from N to T, each with a final digit from 0 to 9.
        // Because they are plain strings, "5N0" and "500" are different keys; "500" has no entry
        // at all.
        respCode.put("5N0", "Unable to authorise / Card type incorrect");
        respCode.put("5N1", "Invalid PAN length");
        respCode.put("5N2", "Preauthorisation full");
        respCode.put("5N3", "Maximum online refund reached");
        respCode.put("5N4", "Maximum off-line refund reached");
        respCode.put("5N5", "Maximum credit per refund");
        respCode.put("5N6", "Maximum refund credit reached");
        respCode.put("5N7", "Decline for cvv2 failure");
        respCode.put("5N8", "Over floor limit");
        respCode.put("5N9", "Maximum number refund credits");
        // The middle character here is the letter O, not a zero, so get("500") returns null while
        // get("5O0") finds this entry. A caller that normalizes letters to digits would lose these
        // matches.
        respCode.put("5O0", "Referral file full");
        respCode.put("5O1", "NEG file problem");
        respCode.put("5O2", "Advance less than minimum");
        respCode.put("5O3", "Delinquent");
        respCode.put("5O4", "Over limit table");
        respCode.put("5O5", "PIN required");
        respCode.put("5O6", "Mod 10 check");
        respCode.put("5O7", "Force post");
        respCode.put("5O8", "Bad PBF");
        // Different keys can share a text: "5O1" and "5O9" both read "NEG file problem", so the
        // description alone cannot tell which code was received, and a reverse lookup from text to
        // code would not be unique.
        respCode.put("5O9", "NEG file problem");
        respCode.put("5P0", "CAF problem");
        respCode.put("5P1", "Over daily limit");
        respCode.put("5P2", "CAPF not found");
        respCode.put("5P3", "Advance less than minimum");
        respCode.put("5P4", "Number of times used");
        respCode.put("5P5", "Delinquent");
        respCode.put("5P6", "Over limit table");
        respCode.put("5P7", "Advance less than minimum");
        respCode.put("5P8", "Administrative card needed");
        respCode.put("5P9", "Enter lesser amount");
        respCode.put("5Q0", "Invalid transaction date");
        respCode.put("5Q1", "Invalid expiration date");
        respCode.put("5Q2", "Invalid transaction code");
        respCode.put("5Q3", "Advance less than minimum");
        respCode.put("5Q4", "Number of times used");
        respCode.put("5Q5", "Delinquent");
        respCode.put("5Q6", "Over limit table");
        respCode.put("5Q7", "Amount over maximum");
        respCode.put("5Q8", "Administrative card not found");
        respCode.put("5Q9", "Administrative card not allowed");
        // "5R0", "5R1" and "5R2" all map to the same approval text, another case where several
        // keys share one description.
        respCode.put("5R0", "Approved administrative request");
        respCode.put("5R1", "Approved administrative request");
        respCode.put("5R2", "Approved administrative request");
        respCode.put("5R3", "Chargeback-customer file updated");
        respCode.put("5R4", "Chargeback-customer file updated -acquirer not found");
        respCode.put("5R5", "Chargeback-incorrect prefix number");
        respCode.put("5R6", "Chargeback-incorrect response code or CPF configuration");
        respCode.put("5R7", "Administrative transactions not supported");
        respCode.put("5R8", "Card on national negative file");
        // The R block ends at "5R8" and the S block starts at "5S4", so "5R9" and "5S0" to "5S3"
        // return null.
        respCode.put("5S4", "PTLF full");
        respCode.put("5S5", "Chargeback-approved, customer file not updated");
        respCode.put("5S6", "Chargeback-approved, customer file not updated, acquirer not found");
        respCode.put("5S7", "Chargeback-accepted, incorrect destination");
        respCode.put("5S8", "ADMN file problem");
        respCode.put("5S9", "Unable to validate PI");
        respCode.put("5T1", "Invalid credit card advance amount");
        respCode.put("5T2", "Invalid transaction date");
        respCode.put("5T3", "Card not supported");
        respCode.put("5T4", "Amount over maximum");
        // The "= 0 or 9" is part of the stored text, not a rule the table applies; this class does
        // not check the value.
        respCode.put("5T5", "CAF status = 0 or 9");
        respCode.put("5T6", "Bad UAF");
        respCode.put("5T7", "Cash back exceeds daily limit");
        respCode.put("5T8", "Multiple invalid required fields");
        // The 6xx block covers gateway-side faults and request validation, from 600 to 626, then
        // transaction-state rules from 627 onward.
        respCode.put("600", "Transaction service down");
        respCode.put("601", "System Error, Please contact System Admin.");
        respCode.put("602", "System Error,Please try again");
        respCode.put("603", "Transaction timed out.");
        respCode.put("604", "Invalid Card Number.");
        respCode.put("605", "Invalid CVV.");
        respCode.put("606", "Invalid Track Id.");
        respCode.put("607", "Invalid Terminal Id.");
        respCode.put("608", "Invalid Address.");
        respCode.put("609", "Invalid Terminal Password.");
        respCode.put("610", "Invalid Action Code.");
        respCode.put("611", "Invalid Currency Code.");
        respCode.put("612", "Invalid Transaction Amount.");
        respCode.put("613", "Invalid Transaction Reference.");
        respCode.put("614", "Invalid UserFields.");
        respCode.put("615", "Invalid City.");
        respCode.put("616", "Invalid characters encountered.");
        // Codes 604 to 623 each name one rejected request field, which lets a caller show the user
        // which input to correct.
        respCode.put("617", "Invalid Card Expiry Date.");
        respCode.put("618", "Invalid State");
        respCode.put("619", "Invalid Country");
        respCode.put("620", "Invalid Cardholder Name.");
        respCode.put("621", "Invaild ZipCode.");
        respCode.put("622", "Invalid IP Address.");
        respCode.put("623", "Invalid Email Address.");
        respCode.put("624", "Transaction cancelled by the user.");
        respCode.put("625", "3D Secure Check Failed, Cannot continue transaction");
        respCode.put("626", "Invalid CVV,CVV Mandatory.");
        // Codes 627 to 646 enforce order between related operations: capture follows auth, refund
        // follows capture or purchase, and a void blocks later capture or refund. "Original
        // Transaction not found." appears under both 207 and 632.
        respCode.put("627", "Capture not allowed, Mismatch in Capture and Original Auth Transaction Amount.");
        respCode.put("628", "Transaction has not been Captured/Purchase, Refund not allowed.");
        respCode.put("629", "Refund Amount exceeds the Captured/Purchase Amount.");
        respCode.put("630", "Transaction is Void, Capture not allowed.");
        respCode.put("631", "Transaction has been Captured, Void Auth not allowed.");
        respCode.put("632", "Original Transaction not found.");
        respCode.put("633", "Transaction already Refunded, Duplicate refund not allowed.");
        respCode.put("634", "Transaction is Void, Refund not allowed.");
        respCode.put("635", "Transaction has been Captured, Multiple captures not allowed.");
        respCode.put("636", "Transaction has been Voided , Multiple voids not allowed.");
        respCode.put("637", "A purchase transaction cannot be captured. It should be an Auth transaction.");
        respCode.put("638", "Purchase transaction cannot be Voided.");
        respCode.put("639", "Invalid Void Transaction, Void and Original Auth Transaction Amount mismatched.");
        respCode.put("640", "Refund transaction in progress, Cannot process duplicate transaction");
        respCode.put("641", "Capture transaction in progress, Cannot process duplicate transaction");
        respCode.put("642", "Void Auth transaction in progress, cannot process duplicate transaction");
        // Code 643 is absent, so the table moves from 642 to 644.
        respCode.put("644", "Transaction is fully refunded, refund not allowed");
        respCode.put("645", "Transaction is chargeback transaction, refund not allowed");
        respCode.put("646", "Transaction is chargeback transaction, refund amount exceeds allowed amount");
        // Recurring setup errors fill 647 to 657. "648" and "655" share the same text "Invalid
        // payment type", so the text alone does not show which check failed.
        respCode.put("647", "Invalid subscription type");
        respCode.put("648", "Invalid payment type");
        respCode.put("649", "Invalid payment cycle");
        respCode.put("650", "Invalid payment start date");
        respCode.put("651", "Invalid payment days");
        respCode.put("652", "Invalid payment Method");
        respCode.put("653", "Terminal not allow for recurring payment");
        respCode.put("654", "Invalid Recurring Amount");
        respCode.put("655", "Invalid payment type");
        respCode.put("656", "Invalid No of recurring payment");
        respCode.put("657", "Recurring cycle limit exceeds, cannot set recurringing for more than 2 years");
        // The amount in this text is part of the message; this class does not compare any amount,
        // and zero-value pre-auth is rejected elsewhere under this code.
        respCode.put("658", "Amount 0.00 is not supported for Pre-auth transaction");
        respCode.put("659", "Request authentication failed");
        respCode.put("660", "Invalid tran message id or track id");
        respCode.put("661", "Invalid original action code");
        respCode.put("662", "Original transaction was done by different terminal");
        respCode.put("663", "Transaction inquiry failed");
        respCode.put("664", "Currency Code is not matching with transaction currency");
        respCode.put("665", "TrackId is not matching with transaction trackid");
        // After a gap for 666 to 669, codes 670 to 678 cover void-purchase and void-refund rules.
        // Each rejected original type has its own code, from Purchase at 672 to Void Auth at 676.
        respCode.put("670", "Transaction has been Refunded, Void Purchase not allowed");
        respCode.put("671", "Void Purchase not allowed for PreAuth Transaction");
        respCode.put("672", "Transaction is Purchase, Void Refund not allowed");
        respCode.put("673", "Transaction is Pre-Auth, Void Refund not allowed");
        respCode.put("674", "Transaction is Void Purchase, Void Refund not allowed");
        respCode.put("675", "Transaction is Capture, Void Refund not allowed");
        respCode.put("676", "Transaction is Void Auth, Void Refund not allowed");
        respCode.put("677", "Void Purchase not allowed, Mismatch in Void Purchase and Original Purchase Transaction Amount");
        respCode.put("678", " Void Refund not allowed, Mismatch in Void Refund and Original Refund Transaction Amount");
        // 699 and 799 are both timeouts but are kept apart: 699 reports a timeout from the bank,
        // while 799 is a separate timeout code.
        respCode.put("699", "Transaction timed out from bank");
        respCode.put("701", "Error while processing ApplePay payment Token request");
        respCode.put("799", "TM time out");
        // The 9xx block covers tokenization (901 to 906), then a run of link-based payment checks
        // from 915 to 931. Codes 910 to 914 are absent, so they return null.
        respCode.put("901", "Merchant not authorize to perform toknization request");
        respCode.put("902", "Toknization not enabled for Merchant");
        respCode.put("903", "Error In 3D Authentication of Tokenize request");
        respCode.put("904", "Invalid Tokenize ressponse");
        respCode.put("905", "Invalid Token operation");
        respCode.put("906", "Invalid Card Token");
        respCode.put("907", "Plesae provide valid mobile number");
        respCode.put("908", "This Currency not allowed for STS Pay");
        respCode.put("909", "Transaction type not supported for destination");
        // 915 is a single amount-limit entry between the tokenization codes and the link-based
        // block that follows.
        respCode.put("915", "Maximum Amount Limit Exceeds for transaction");
        respCode.put("916", "Terminal is not supported for link base api payment");
        respCode.put("917", "Link Flag Invalid");
        respCode.put("918", "Expiry days is not greater than 4");
        respCode.put("919", "PaymentFor field is invalid or length is greater than 150 character");
        respCode.put("920", "Link for linked based trasnaction is not created");
        respCode.put("921", "Invalid Link Id");
        respCode.put("922", "Link Base transaction already success,failure or deleted");
        respCode.put("923", "PaymentFor request field is necessary for link base");
        respCode.put("924", "Merchant id not supported for link base payment");
        respCode.put("925", "Merchant status is not active");
        respCode.put("926", "Terminal status is not active");
        respCode.put("927", "User Field 5 is mandatory for link base");
        respCode.put("928", "Expiry Days field is not valid");
        respCode.put("929", "Partial payment allowed field is invalid");
        respCode.put("930", "Email Id field is mandatory  for link base api");
        respCode.put("931", "Please provide valid mobile number in udf4");
        // Codes 932 and 933 concern excessive refunds at the terminal level. "934" has no entry,
        // so the table jumps to 935.
        respCode.put("932", "Excessive refund not enabled Terminal level");
        respCode.put("933", "Excessive refund amount limit not set Terminal level");
        respCode.put("935", "Terminal MID or MID Password not configured");
        respCode.put("936", "STCPAY Direct Integration not supported for given terminal");
        // The last put; the constructor adds nothing after it, so any code above 937, or any
        // format not listed here, resolves to null when looked up.
        respCode.put("937", " Card brand not supported for given terminal");
    }


}
