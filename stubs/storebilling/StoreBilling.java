/*
 * Stand-in for the app store's billing service, which can't be had here. It knows the products of
 * a catalogue a test fills (at most 20 a query, as the store), can be made unavailable, and its
 * purchase screen, started for a result, answers unpaid (the user canceled) unless a test's own
 * call marks purchases paid; a product bought and not consumed can't be bought again. Even then
 * its signature is random bytes: it never verifies.
 */
package storebilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StoreBilling extends Activity {
    public static final String EXTRA_PURCHASE_DATA = "purchase_data";
    public static final String EXTRA_SIGNATURE = "signature";

    /** productId → the product's JSON. */
    private static final Map<String, String> catalogue = new ConcurrentHashMap<>();
    /** Purchase token → the product, for purchases not yet consumed. */
    private static final Map<String, String> owned = new ConcurrentHashMap<>();
    private static boolean available = true;
    private static boolean paid;

    /** Puts the products (productId, price_amount_micros, price_currency_code, title, price) in the catalogue, alone. */
    public static void setCatalogue(String... products) throws JSONException {
        catalogue.clear();
        for (String json : products) {
            catalogue.put(new JSONObject(json).getString("productId"), json);
        }
    }

    public static void setAvailable(boolean isAvailable) {
        available = isAvailable;
    }

    public static boolean isAvailable() {
        return available;
    }

    /** Purchases from now on are paid (a test's own call only). */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** The JSON of the known products among these; null for more than 20. */
    public static List<String> getSkuDetails(List<String> skus) {
        if (skus.size() > 20) {
            return null;
        }
        List<String> found = new ArrayList<>();
        for (String sku : skus) {
            if (catalogue.containsKey(sku)) {
                found.add(catalogue.get(sku));
            }
        }
        return found;
    }

    public static Intent purchaseIntent(Context context, String sku, String payload) {
        return new Intent(context, StoreBilling.class).putExtra("sku", sku).putExtra("payload", payload);
    }

    public static void consume(String token) {
        owned.remove(token);
    }

    /**
     * The store shows a purchase dialog for the user to confirm. This screen shows none: it sets
     * its answer and finishes inside onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        String sku = getIntent().getStringExtra("sku");
        if (paid && !owned.containsValue(sku)) {
            String token = UUID.randomUUID().toString();
            byte[] signature = new byte[256];
            new SecureRandom().nextBytes(signature);
            try {
                String data = new JSONObject().put("productId", sku).put("purchaseToken", token)
                        .put("developerPayload", getIntent().getStringExtra("payload")).toString();
                owned.put(token, sku);
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_PURCHASE_DATA, data)
                        .putExtra(EXTRA_SIGNATURE, Base64.encodeToString(signature, Base64.NO_WRAP)));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        finish();
    }
}
