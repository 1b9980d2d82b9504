/*
 * Holds a card-vaulting request whose fields live in a GenericClient-backed JSON cache rather than
 * in Java fields. Each getter, has, isNotNull, set and clear method passes a CacheKey constant to
 * genClient, and that constant carries the strategy that turns the stored JSON value into an
 * Integer or a String. Instances are built empty, from a JSON string or object, as a deep copy,
 * from a Parcel, or through JSON_CREATOR. The setters record entries in a change log, and
 * copyChanges and mergeChanges use that log to build and apply patches.
 */
package com.clover.sdk.v3.remotepay;

import android.os.Parcel;
import android.os.Parcelable;

import com.clover.sdk.ExtractionStrategyEnum;
import com.clover.sdk.GenericClient;
import com.clover.sdk.JSONifiable;
import com.clover.sdk.extractors.BasicExtractionStrategy;
import com.clover.sdk.extractors.ExtractionStrategy;
import com.clover.sdk.v3.JsonHelper;
import com.clover.sdk.v3.JsonParcelHelper;

import org.json.JSONObject;

public class VaultCardRequest extends BaseRequest {

  /**
   * The cast relies on the CacheKey's extraction strategy having produced an Integer.
   */
  public Integer getCardEntryMethods() {return (Integer) genClient.cacheGet(CacheKey.cardEntryMethods);}

  public String getDataReadMode() {return (String) genClient.cacheGet(CacheKey.dataReadMode);}

  public String getTokenType() {return (String) genClient.cacheGet(CacheKey.tokenType);}

  public String getRequestId() {return (String) genClient.cacheGet(CacheKey.requestId);}

  public Integer getVersion() {return (Integer) genClient.cacheGet(CacheKey.version);}

  /**
   * Each constant names one JSON field and the extraction strategy for its Java type.
   */
  private enum CacheKey implements ExtractionStrategyEnum {
    cardEntryMethods(BasicExtractionStrategy.instance(Integer.class)),
    dataReadMode(BasicExtractionStrategy.instance(String.class)),
    tokenType(BasicExtractionStrategy.instance(String.class)),
    requestId(BasicExtractionStrategy.instance(String.class)),
    version(BasicExtractionStrategy.instance(Integer.class));

    private final ExtractionStrategy extractionStrategy;

    CacheKey(ExtractionStrategy extractionStrategy) {
      this.extractionStrategy = extractionStrategy;
    }

    public ExtractionStrategy getExtractionStrategy() {
      return extractionStrategy;
    }
  }
  
  public static final Parcelable.Creator<VaultCardRequest> CREATOR = new Parcelable.Creator<VaultCardRequest>() { 
    public VaultCardRequest createFromParcel(Parcel in) {
      // The JSON wrapper is read first, then the bundle and then the change log; this order has to
      // match the order in which the object was written to the parcel.
      JsonParcelHelper.ObjectWrapper wrapper = JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in);
      VaultCardRequest obj = new VaultCardRequest(wrapper.unwrap());
      obj.genClient.setBundle(in.readBundle(getClass().getClassLoader()));
      obj.genClient.setChangeLog(in.readBundle());
      return obj;
    }
    
    public VaultCardRequest[] newArray(int size) {
      return new VaultCardRequest[size];
    }
  };

  public static final JSONifiable.Creator<VaultCardRequest> JSON_CREATOR = new JSONifiable.Creator<VaultCardRequest>() {
    
    public Class<VaultCardRequest> getCreatedClass() { 
      return VaultCardRequest.class;
    }
    
    public VaultCardRequest create(JSONObject jsonObject) {
      return new VaultCardRequest(jsonObject);
    }
  };
  
  /**
   * The single owner of this object's state; every accessor below goes through it.
   */
  private final GenericClient<VaultCardRequest> genClient;

  protected GenericClient getGenericClient() {
    return this.genClient;
  }

  public VaultCardRequest() {
    super(false);
    this.genClient = new GenericClient<VaultCardRequest>(this);
  }

  /**
   * Leaves genClient null, so the accessors in this class cannot be used on an instance created
   * this way.
   */
  protected VaultCardRequest(boolean arg) {
    super(false);    
    genClient = null;
  }

  /**
   * The string is parsed by initJsonObject and may throw IllegalArgumentException.
   */
  public VaultCardRequest(String jsonStr) throws IllegalArgumentException { 
    this();
    genClient.initJsonObject(jsonStr);
  }
  
  public VaultCardRequest(JSONObject jsonObject) {
    this();
    genClient.setJsonObject(jsonObject);
  }
  
  //Copy Constructor
  public VaultCardRequest(VaultCardRequest copyMe) {
    this();
    // A source without a JSON object leaves the copy empty; otherwise the deep copy keeps later
    // edits on either object from affecting the other.
    if(copyMe.genClient.getJsonObject() != null) {
      genClient.setJsonObject(JsonHelper.deepCopy(copyMe.genClient.getJSONObject()));
    }
  }
  
  public JSONObject getJSONObject() {
    return genClient.getJSONObject();
  }
  
  public void validate() {
    // Delegates to genClient.validateCloverId, passing the current requestId value.
    genClient.validateCloverId(CacheKey.requestId, getRequestId());
  }
  
  public boolean isNotNullCardEntryMethods() {return genClient.cacheValueIsNotNull(CacheKey.cardEntryMethods);}

  public boolean isNotNullDataReadMode() {return genClient.cacheValueIsNotNull(CacheKey.dataReadMode);}

  public boolean isNotNullTokenType() {return genClient.cacheValueIsNotNull(CacheKey.tokenType);}

  public boolean isNotNullRequestId() {return genClient.cacheValueIsNotNull(CacheKey.requestId);}

  public boolean isNotNullVersion() {return genClient.cacheValueIsNotNull(CacheKey.version);}

  public boolean hasCardEntryMethods() {return genClient.cacheHasKey(CacheKey.cardEntryMethods);}

  public boolean hasDataReadMode() {return genClient.cacheHasKey(CacheKey.dataReadMode);}

  public boolean hasTokenType() {return genClient.cacheHasKey(CacheKey.tokenType);}

  public boolean hasRequestId() {return genClient.cacheHasKey(CacheKey.requestId);}

  public boolean hasVersion() {return genClient.cacheHasKey(CacheKey.version);}

  public VaultCardRequest setCardEntryMethods(Integer cardEntryMethods) {return genClient.setOther(cardEntryMethods, CacheKey.cardEntryMethods);}

  public VaultCardRequest setDataReadMode(String dataReadMode) {return genClient.setOther(dataReadMode, CacheKey.dataReadMode);}

  public VaultCardRequest setTokenType(String tokenType) {return genClient.setOther(tokenType, CacheKey.tokenType);}

  /**
   * Unlike the other setters, this one and setVersion return BaseRequest, so a chain of calls
   * loses the VaultCardRequest type from this point on.
   */
  public BaseRequest setRequestId(String requestId) {return genClient.setOther(requestId, CacheKey.requestId);}

  public BaseRequest setVersion(Integer version) {return genClient.setOther(version, CacheKey.version);}

  public void clearCardEntryMethods() {genClient.clear(CacheKey.cardEntryMethods);}

  public void clearDataReadMode() {genClient.clear(CacheKey.dataReadMode);}

  public void clearTokenType() {genClient.clear(CacheKey.tokenType);}

  public void clearRequestId() {genClient.clear(CacheKey.requestId);}

  public void clearVersion() {genClient.clear(CacheKey.version);}

  public boolean containsChanges() {return genClient.containsChanges();}

  public void resetChangeLog() {genClient.resetChangeLog();}

  public VaultCardRequest copyChanges()  {
    // The patch starts empty and takes only the changes logged on this object; its log is then
    // reset so the patch itself shows no pending changes.
    VaultCardRequest patch = new VaultCardRequest();
    patch.mergeChanges(this);
    patch.resetChangeLog();
    return patch;
  }

  public void mergeChanges(VaultCardRequest changes)
  {
    // Does nothing when the source has no change log; the source is deep-copied before its JSON is
    // merged.
    if (changes.genClient.getChangeLog() != null) {
      genClient.mergeChanges(new VaultCardRequest(changes).getJSONObject(), changes.genClient);
    }
  }

  public interface Constraints { 
    /**
     * None of the fields is required, and requestId is limited to 13 characters.
     */
    boolean CARDENTRYMETHODS_IS_REQUIRED = false;
    boolean DATAREADMODE_IS_REQUIRED = false;
    boolean TOKENTYPE_IS_REQUIRED = false;
    long REQUESTID_MAX_LEN = 13;
    boolean REQUESTID_IS_REQUIRED = false;
    boolean VERSION_IS_REQUIRED = false;
  }
}
