/*
 * Loads feature switches and per-tracker limits from locally stored resource records when it is
 * constructed, and seeds default records when none are found. loadConfiguration reads two
 * descriptions from IxsanexResourceDAO in the device language. It fills listFeature with the names
 * of disabled features and trackerList with a map from product code to mvpaMaxIndex. The enable
 * methods and getMvpaMaxIndex only read those two collections, and loadConfiguration runs only
 * from the constructor, so a store change made later is seen only by a new instance.
 */
package ixsanex.app.base.server;

import ixsanex.app.base.AppConstant;
import ixsanex.app.base.dao.IxsanexResourceDAO;
import ixsanex.app.base.model.IxsanexResourceData;
import ixsanex.app.base.model.enummodel.ResourceType;
import ixsanex.app.base.model.user.UserLanguage;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.GsonHelper;
import com.ixsanex.ixsanex.util.Logger;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigFeatureManager extends ServerManager {
    private IxsanexResourceDAO ixsanexResourceDAO;
    /**
     * Names of switched-off features; a feature counts as enabled whenever its name is absent from
     * this list.
     */
    private ArrayList<String> listFeature = new ArrayList<>();
    /**
     * Maps product code to mvpaMaxIndex; when a product code repeats, the last value put is kept.
     */
    private HashMap<String, String> trackerList = new HashMap<>();

    public ConfigFeatureManager(String url) {
        super(url);

        ixsanexResourceDAO = new IxsanexResourceDAO();

        // Runs synchronously inside the constructor, so the DAO is read on whichever thread
        // creates the manager.
        loadConfiguration();
    }


    private void loadConfiguration(){

        try {

            // Every locale that is not Chinese falls back to English.
            String language = GeneralUtil.isChineseLocale() ? UserLanguage.Chinese.getIsoName() : UserLanguage.English.getIsoName();

            String FeatureResourceData = ixsanexResourceDAO.getDescription(ResourceType.CONFIG_FEATURE.getKey("feature"),language);
            String TrackerResourceData = ixsanexResourceDAO.getDescription(ResourceType.TRACKER_CONFIG.getKey("syncData"), language);

            // Null and empty descriptions are both treated as missing and trigger the defaults
            // below.
            if(FeatureResourceData != null && !FeatureResourceData.equals("")) {
                List<Object> Feature = GsonHelper.getInstance().parseJSONStringList(FeatureResourceData, Object.class);
                // Only the first element of the parsed list is read. An empty list makes get(0)
                // throw, and the catch at the end absorbs that, so the tracker part is then
                // skipped as well.
                Map disableList = (Map) Feature.get(0);

                if(disableList != null && disableList.containsKey("disableList")) {
                    ArrayList<String> stringsList = (ArrayList<String>) disableList.get("disableList");
                    listFeature.addAll(stringsList);
                }
                Gson gson = new Gson();
                String jsn = gson.toJson(listFeature);
                Logger.info(ConfigFeatureManager.class, "FeatureResourceData: " + jsn);
            }else{
                //set default here

                String key = "disableList";

                // The defaults disable KIK USD and KIK wallet, and they are added to listFeature
                // at once, so this session already uses them.
                List<String> value = new ArrayList<String>();
                value.add(AppConstant.FEATURE_KIK_USD);
                value.add(AppConstant.FEATURE_KIK_WALLET);

                listFeature.addAll(value);

                Map<String, Object> list = new HashMap<String, Object>();
                list.put(key, value);

                List<Object> resValue = new ArrayList<Object>();
                resValue.add(list);

                IxsanexResourceData res = new IxsanexResourceData();
                res.setMainCategory("app");
                res.setSubCategory("config");
                res.setLocale("en");
                res.setResID("feature");
                res.setValue(resValue);

                Gson gson = new Gson();
                String jsn = gson.toJson(res);
                Logger.info(ConfigFeatureManager.class, "FeatureResourceENData: " + jsn);

                // The same value list is stored under both the en and zh locales, so the next load
                // finds a record whichever language is active.
                ixsanexResourceDAO.insertMockData(res);

                IxsanexResourceData reszh = new IxsanexResourceData();
                reszh.setMainCategory("app");
                reszh.setSubCategory("config");
                reszh.setLocale("zh");
                reszh.setResID("feature");
                reszh.setValue(resValue);

                Gson gsonzh = new Gson();
                String jsnzh = gsonzh.toJson(reszh);
                Logger.info(ConfigFeatureManager.class, "FeatureResourceZHData: " + jsnzh);

                ixsanexResourceDAO.insertMockData(reszh);
            }


            //get mvpa info
            if(IxsanexCache.getInstance().getCurrentTracker() != null) {
                // Tracker settings load only when a current tracker is set; without one,
                // trackerList stays empty and getMvpaMaxIndex returns null for every code.
                final String productCode = IxsanexCache.getInstance().getCurrentTracker().getProductCode();

                // The current product code only gates the load; it does not filter the entries, so
                // every product in the record is kept.
                if (TrackerResourceData != null && !TrackerResourceData.equals("") && !productCode.equalsIgnoreCase("")) {
                    List Feature = GsonHelper.getInstance().parseJSONStringList(
                            TrackerResourceData, Object.class
                    );

                    trackerList.clear();

                    // Each entry is read as holding productCode and mvpaMaxIndex strings; an entry
                    // without productCode is stored under a null key, which HashMap allows.
                    for (Map<String, String> tempMap : (List<Map<String, String>>) Feature) {
                        String tempProductCode = tempMap.get("productCode");
                        String tempMvpaMax = tempMap.get("mvpaMaxIndex");

                        trackerList.put(tempProductCode, tempMvpaMax);
                    }

                    Gson gson = new Gson();
                    String jsn = gson.toJson(trackerList);
                    Logger.info(ConfigFeatureManager.class, "TrackerResourceData: " + jsn);

                } else {
                    // On this path the defaults are stored and also put into trackerList, so
                    // getMvpaMaxIndex can use them in this session.
                    String key1 = "mvpaMaxIndex";
                    // In the default record, AX-H200-01 and AX-H200-02 both map to 7A, and it is
                    // stored for en and zh like the feature defaults.
                    String value1 = "7A";

                    String key2 = "productCode";
                    String value2 = "AX-H200-01";

                    Map<String, Object> list = new HashMap<String, Object>();
                    list.put(key1, value1);
                    list.put(key2, value2);

                    Map<String, Object> list1 = new HashMap<String, Object>();
                    list1.put(key1, value1);
                    list1.put(key2, "AX-H200-02");

                    trackerList.put(value2, value1);
                    trackerList.put("AX-H200-02", value1);

                    List<Object> resValue = new ArrayList<Object>();
                    resValue.add(list);
                    resValue.add(list1);

                    IxsanexResourceData res = new IxsanexResourceData();
                    res.setMainCategory("tracker");
                    res.setSubCategory("dataConfig");
                    res.setLocale("en");
                    res.setResID("syncData");
                    res.setValue(resValue);

                    Gson gson = new Gson();
                    String jsn = gson.toJson(res);
                    Logger.info(ConfigFeatureManager.class, "TrackerResourceENData: " + jsn);

                    ixsanexResourceDAO.insertMockData(res);

                    IxsanexResourceData reszh = new IxsanexResourceData();
                    reszh.setMainCategory("tracker");
                    reszh.setSubCategory("dataConfig");
                    reszh.setLocale("zh");
                    reszh.setResID("syncData");
                    reszh.setValue(resValue);
                    Gson gsonzh = new Gson();
                    String jsnzh = gsonzh.toJson(reszh);
                    Logger.info(ConfigFeatureManager.class, "TrackerResourceDataZHData: " + jsnzh);

                    ixsanexResourceDAO.insertMockData(reszh);
                }
            }
        }catch(Exception e){
            // Every exception is printed and swallowed, so loadConfiguration never throws, and the
            // collections keep whatever was added before the error.
            e.printStackTrace();
        }
    }

    /**
     * Nothing in this class sends a request, so both reply callbacks are empty.
     */
    @Override
    protected void onRequestSuccess(String request, GeneralResponse response) {

    }

    @Override
    protected void onRequestFailure(String request, ErrorInfo response) {

    }

    public boolean enableGloBeta(){
        // Example: with the default disableList, enableGloBeta returns true, while enableKIKUSD
        // and enableKIKWallet return false.
        if(listFeature == null || listFeature.size() <=0 ||!listFeature.contains(AppConstant.FEATURE_GLO_BETA)){
            return true;
        }else{
            return false;
        }
    }

    public boolean enableKIKUSD(){
        if(listFeature == null || listFeature.size() <=0 ||!listFeature.contains(AppConstant.FEATURE_KIK_USD)){
            return true;
        }else{
            return false;
        }
    }

    public boolean enableKIKWallet(){
        if(listFeature == null || listFeature.size() <=0 ||!listFeature.contains(AppConstant.FEATURE_KIK_WALLET)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns null for a code that is not in trackerList; with the defaults, AX-H200-01 gives 7A.
     */
    public String getMvpaMaxIndex(String productCode){
        String mvpaMaxIndex = trackerList.get(productCode);
        Logger.info(ConfigFeatureManager.class, "mvpaMaxIndex: " + mvpaMaxIndex);
        return mvpaMaxIndex;
    }
}
