/*
 * Looks up product details for a list of product IDs, either from Google Play in-app billing or
 * from a JSON inventory file on the game server. queryProducts first checks a process-wide cache
 * and answers at once only if every ID is already cached. Otherwise it sets up an IabHelper and
 * queries the IDs in batches of at most twenty, one batch after another, filling the cache as it
 * goes. A setup or query failure shows a toast with a short error code and reports null.
 * getThirdInventory works apart from the cache on a background thread and delivers its list on the
 * UI thread.
 */
package com.soldevel.passport.sdk;

import android.app.Activity;
import android.util.Log;

import com.soldevel.passport.sdk.billing.IabHelper;
import com.soldevel.passport.sdk.billing.IabResult;
import com.soldevel.passport.sdk.billing.Inventory;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.HttpHelper;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class ProductQuery {
    private final String TAG = "SDK ProductQuery";
    /**
     * Batch size: each queryInventoryAsync call receives at most this many IDs.
     */
    private final int MAX_QUERY_COUNT = 20;

    private IabHelper mIabHelper;
    /**
     * Static, so the cache outlives each short-lived ProductQuery and is shared by all of them;
     * entries are added on successful queries and never removed here.
     */
    private static HashMap<String, SkuDetails> mSkuDetails = new HashMap<String, SkuDetails>();

    private Activity mContext;

    public ProductQuery(Activity context){
        // The helper is built with the billing public key from CometUtility; its setup only starts
        // once query runs.
        mIabHelper = new IabHelper(context, CometUtility.getIABPubkey(context));

        mContext = context;
    }

    /**
     * All-or-nothing cache check: one missing ID sends the whole list, cached IDs included, to
     * Google Play. An empty list counts as fully cached, so the listener gets an empty list at
     * once.
     */
    public static void queryProducts(Activity context, List<String> products, final ProductQueryListener listener){
        ProductQuery querier = new ProductQuery(context);

        List<SkuDetails> ret = querier.queryInCache(products);

        if(ret != null){
            listener.onQuery(ret);
        }else{
            querier.query(products, listener);
        }
   }

    public static void queryProduct(Activity context, String productID, final ProductQueryListener listener){
        List<String> list = new ArrayList<String>();
        list.add(productID);
        queryProducts(context, list, listener);
    }

    /**
     * Does nothing for an empty list; queryProducts never passes one here, because queryInCache
     * already answers that case.
     */
    private void query(final List<String> products, final ProductQueryListener listener) {
        if(!products.isEmpty()){

            mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isFailure()) {
                        Log.d("SDK", "Setup successful. Querying inventory.");

                        // Batch count is the ceiling of size / 20. Example: 45 IDs give 2 full
                        // batches and a remainder of 5, so maxCount is 3; exactly 40 give 2; 20 or
                        // fewer keep 1.
                        int maxCount=1;
                        if (products.size() > MAX_QUERY_COUNT) {
                            LogUtil.d(TAG, "products size: " + products.size());
                            int integerCount = products.size() / MAX_QUERY_COUNT;
                            int remainderCount = products.size() % MAX_QUERY_COUNT;
                            if (remainderCount > 0) {
                                maxCount = integerCount + 1;
                            } else {
                                maxCount = integerCount;
                            }
                        }

                        recursiveQueryInventoryAsync(products, maxCount, 0, new ArrayList<SkuDetails>(), listener);
                    } else {
                        Log.d("SDK", "Problem setting up in-app billing: " + result);
                        showFail("01");
                        listener.onQuery(null);
                    }
                }
            });
        }
    }

    /**
     * Runs batch number index and starts batch index + 1 from that batch's completion callback, so
     * batches never overlap and ret collects results in order. The last batch runs from index * 20
     * to the end, so 45 IDs split into 0–20, 20–40 and 40–45.
     */
    private void recursiveQueryInventoryAsync(final List<String> products, int maxCount,
                                              final int index,
                                              final List<SkuDetails> ret, final ProductQueryListener listener){
        if (index < maxCount) {
            List<String> subProducts;
            if (index == maxCount - 1) {
                subProducts = products.subList(index * MAX_QUERY_COUNT, products.size());
            } else {
                subProducts = products.subList(index * MAX_QUERY_COUNT, (index+1) * MAX_QUERY_COUNT);
            }

            Log.d("SDK", "queryInventoryAsyncCount  maxCount: " + maxCount);

            mIabHelper.queryInventoryAsync(true,subProducts, new IabHelper.QueryInventoryFinishedListener(){
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    if (!result.isFailure()) {
                        Log.d("SDK", "Query inventory success.");

                        // IDs that Google Play returns no details for are skipped, so ret can be
                        // shorter than products.
                        for(String sku : subProducts){
                            SkuDetails skuDetail = inventory.getSkuDetails(sku);
                            if(skuDetail != null){
                                Log.d("SDK", "Get sku details: " + skuDetail);

                                // Caching happens per batch, so if a later batch fails, details
                                // from earlier batches stay cached even though the listener
                                // receives null.
                                mSkuDetails.put(sku, skuDetail);
                                ret.add(skuDetail);
                            }
                        }

                        // index + 1 >= maxCount marks the final batch; only then does the listener
                        // see the accumulated list.
                        if (index+1 >= maxCount) {
                            // query finish
                            LogUtil.d(TAG, "ret size : " + ret.size());
                            listener.onQuery(ret);
                        } else {
                            // continute
                            recursiveQueryInventoryAsync(products, maxCount, index + 1, ret, listener);
                        }
                    } else {
                        Log.d("SDK", "Query inventory failed: " + result);
                        showFail("04");
                        listener.onQuery(null);
                    }
                }
            });
        }
    }

    /**
     * Looks up the ERROR_INFO string resource by name and formats the code into it; 01 marks a
     * setup failure and 04 a failed inventory query.
     */
    private void showFail(String code){
        String info = mContext.getResources().getString(XDHelper.getIdentifier(mContext, "ERROR_INFO", "string"));
        XDHelper.showToast(mContext, String.format(info, code));
    }

    /**
     * Returns null as soon as one ID is not cached; otherwise returns the details in the same
     * order as products.
     */
    private List<SkuDetails> queryInCache(List<String> products){
        List<SkuDetails> ret = new ArrayList<SkuDetails>();
        for(String k : products){
            SkuDetails sku = mSkuDetails.get(k);
            if(sku == null){
                ret = null;
                break;
            }

            ret.add(sku);
        }

        return ret;
    }

    public static void getThirdInventory(final Activity ctx, final String appid, final SDKTxwyPassport.ProductQueringListener delegete) {
        // Seconds since the epoch, appended as the query string of the inventory URL.
        final long timestamp = System.currentTimeMillis() / 1000;

        Thread thread = new Thread() {
            public void run() {
                String url = String.format(Locale.CHINESE, CometUtility.getServer(ctx, "https://inventory.example") + "/app_defines/%s.json?%d", appid, timestamp);
                Log.d("third inventory url", url);
                String result = HttpHelper.getWithString(url, ctx);
                final List<SkuDetails> skus = new ArrayList<>();

                // A null or empty response delivers an empty list, not null.
                if (result == null || result.length() == 0) {
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("ThirdInventory", "sdk txwyDidInventory start");
                            delegete.onQuery(skus);
                            Log.d("ThirdInventory", "sdk txwyDidInventory end");

                        }
                    });
                    return;
                }

                try {
                    JSONArray ja = new JSONArray(result);
                    for(int i = 0; i < ja.length();i++) {
                        skus.add(new SkuDetails(ja.get(i).toString()));
                    }
                } catch (JSONException e) {
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("ThirdInventory", "sdk txwyDidInventory start");
                            delegete.onQuery(skus);
                            Log.d("ThirdInventory", "sdk txwyDidInventory end");
                        }
                    });
                    return;
                }
                Log.d("ThirdInventory skus", skus.toString());
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("ThirdInventory", "sdk txwyDidInventory s start ");
                        delegete.onQuery(skus);
                        Log.d("ThirdInventory", "sdk txwyDidInventory s end");
                    }
                });
            }
        };

        thread.start();
    }

    /**
     * Receives null when billing setup or any batch query fails; otherwise it receives a non-null
     * list.
     */
    public interface ProductQueryListener{
        void onQuery(List<SkuDetails> details);
    }
}
