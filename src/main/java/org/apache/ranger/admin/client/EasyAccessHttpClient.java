/*
 * Wraps a RangerRESTClient to call an external service with JSON over HTTP. sync posts a
 * SynchronizeRequest with signed headers, and three GET methods read mask-rule mappings and table
 * owners. The GET methods share one flow: any status other than 200 throws, and the body is read
 * as an EasyAccessResponse whose code must be 0. Its untyped result is then written back to JSON
 * with Gson and parsed into the target type. The secret is kept per instance and used only when
 * sync signs its headers; both timeouts are fixed when the client is built.
 */
package org.apache.ranger.admin.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.ranger.admin.client.datatype.EasyAccessResponse;
import org.apache.ranger.admin.client.datatype.HiveOperationType;
import org.apache.ranger.admin.client.datatype.SynchronizeRequest;
import org.apache.ranger.plugin.model.RangerPolicy;
import org.apache.ranger.plugin.model.TableOwnerCount;
import org.apache.ranger.plugin.util.RangerRESTClient;

public class EasyAccessHttpClient {

    /**
     * Defaults used by the two-argument constructor: 10,000 ms to connect and 30,000 ms to read.
     */
    public static final int REST_CLIENT_CONNECT_TIMEOUT_MS = 10 * 1000;
    public static final int REST_CLIENT_READ_TIMEOUT_MS = 30 * 1000;

    /**
     * Key string for encrypt; DESKeySpec uses only its first 8 UTF-8 bytes and throws
     * InvalidKeyException if it has fewer.
     */
    private String secret;

    private RangerRESTClient restClient;

    /**
     * Timeouts are set once here and apply to every later call on this instance.
     */
    public EasyAccessHttpClient(String url, String secret, int restClientConnTimeOutMs, int restClientReadTimeOutMs) {
        this.secret = secret;

        restClient = new RangerRESTClient(url, null, null);
        restClient.setRestClientConnTimeOutMs(restClientConnTimeOutMs);
        restClient.setRestClientReadTimeOutMs(restClientReadTimeOutMs);
    }

    public EasyAccessHttpClient(String url, String secret) {
        this.secret = secret;

        restClient = new RangerRESTClient(url, null, null);
        restClient.setRestClientConnTimeOutMs(REST_CLIENT_CONNECT_TIMEOUT_MS);
        restClient.setRestClientReadTimeOutMs(REST_CLIENT_READ_TIMEOUT_MS);
    }

    // The signature is the current timestamp encrypted with the shared secret
    private WebResource.Builder addHeaders(WebResource.Builder webResourceBuilder) throws Exception {
        // Headers are set on the caller's builder in place, and the same builder is returned, so
        // sync can ignore the return value.
        webResourceBuilder.header("application", "easyaccess");
        // One millisecond timestamp is read once and used for both the plain header and the
        // signature, so the two always agree.
        String timestamp = String.valueOf(System.currentTimeMillis());
        webResourceBuilder.header("timestamp", timestamp);
        String signature = encrypt(timestamp, secret);
        webResourceBuilder.header("signature", signature);

        return webResourceBuilder;
    }

    /**
     * Builds a DES key from the key string, encrypts the UTF-8 bytes of data and Base64-encodes
     * the result. With the standard provider, "des" means ECB with PKCS5 padding, so a 13-digit
     * timestamp pads to 16 cipher bytes and yields a 24-character string.
     */
    private String encrypt(String data, String key) throws Exception {
        SecureRandom sr = new SecureRandom();
        DESKeySpec dks = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("des");
        SecretKey secureKey = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance("des");
        cipher.init(Cipher.ENCRYPT_MODE, secureKey, sr);
        byte[] desBytes = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        Base64.Encoder encoder = Base64.getEncoder();

        return encoder.encodeToString(desBytes);
    }

    /**
     * Posts the request as JSON to the synchronize path, with serviceName appended to the path as
     * given and the enum name as the hiveOperationType query parameter. Of the request methods,
     * only this one attaches the signing headers. A null response returns without error, and any
     * status other than 200 throws with that status.
     */
    public void sync(SynchronizeRequest synchronizeRequest, String serviceName, HiveOperationType hiveOperationType) throws Exception {
        WebResource webResource = restClient.getResource("/api/v1/authorized/hms/policies/synchronize/" + serviceName)
                .queryParam("hiveOperationType", hiveOperationType.name());
        WebResource.Builder requestBuilder = webResource.accept("application/json").type("application/json");
        addHeaders(requestBuilder);
        ClientResponse response = requestBuilder.post(ClientResponse.class, restClient.toJson(synchronizeRequest));
        if (null != response) {
            response.close();
        }
        if (null != response && response.getStatus() != 200) {
            throw new RuntimeException("call easyaccess HTTP " + response.getStatus());
        }
    }

    /**
     * Sends an unsigned GET and returns the mapping list. The result goes through Gson twice,
     * toJson and then fromJson with a TypeToken, so the list elements come back as typed
     * RangerPolicyItemDataMaskInfo objects and not as generic maps.
     */
    public List<RangerPolicy.RangerPolicyItemDataMaskInfo> getMaskRuleMapping() throws Exception {
        WebResource webResource = restClient.getResource("/api/v1/ranger-plugin/mask-rule-mapping");
        WebResource.Builder requestBuilder = webResource.accept("application/json").type("application/json");
        ClientResponse response = requestBuilder.get(ClientResponse.class);
        if (null != response && response.getStatus() != 200) {
            response.close();
            throw new RuntimeException("call easyaccess  /api/v1/ranger-plugin/mask-rule-mapping httpcode:"  + response.getStatus());
        }

        // A 200 status alone is not enough: the wrapper's own code must also be 0, and any other
        // code goes into the exception message.
        EasyAccessResponse easyAccessResponse = response.getEntity(EasyAccessResponse.class);
        if(easyAccessResponse.getCode() != 0){
            throw new RuntimeException("call easyaccess  /api/v1/ranger-plugin/mask-rule-mapping httpcode:"  + easyAccessResponse.getCode());
        }
        // The same Gson instance writes and reads the result, so this date pattern is used both
        // when dates are serialized and when they are parsed back.
        Gson gson = new GsonBuilder().setDateFormat("yyyyMMdd-HH:mm:ss.SSS-Z").create();
        return gson.fromJson(gson.toJson(easyAccessResponse.getResult()),
                new TypeToken<List<RangerPolicy.RangerPolicyItemDataMaskInfo>>() {
                }.getType());
    }

    /**
     * Names are deduplicated through a HashSet before they are sent, so their order is lost. For
     * example, [a.t, b.u, a.t] is sent as two comma-joined names in hash order. The result is
     * parsed as a String-to-String map.
     */
    public Map<String, String> fetchTableOwner(String cluster, List<String> dbTables) throws Exception {
        List<String> dbTableList = new ArrayList<>(new HashSet<>(dbTables));
        WebResource webResource = restClient.getResource("/api/v1/ranger-plugin/table/owner")
                .queryParam("cluster", cluster)
                .queryParam("dbTables", parseListToStr(dbTableList));
        WebResource.Builder requestBuilder = webResource.accept("application/json").type("application/json");
        ClientResponse response = requestBuilder.get(ClientResponse.class);
        if(null != response && response.getStatus() != 200){
            response.close();
            throw new RuntimeException("call easyaccess  /api/v1/ranger-plugin/table/owner httpStatusCode:" + response.getStatus());
        }

        EasyAccessResponse easyAccessResponse = response.getEntity(EasyAccessResponse.class);
        if(easyAccessResponse.getCode() != 0){
            throw new RuntimeException("call easyaccess  /api/v1/ranger-plugin/table/owner httpcode:"  + easyAccessResponse.getCode());
        }

        Gson gson = new GsonBuilder().setDateFormat("yyyyMMdd-HH:mm:ss.SSS-Z").create();
        return gson.fromJson(gson.toJson(easyAccessResponse.getResult()),
                new TypeToken<Map<String, String>>() {
                }.getType());
    }

    /**
     * Requests one page of owners for the cluster, passing offset and limit as query strings. The
     * result is parsed into a TableOwnerCount, which holds a total and a map.
     */
    public TableOwnerCount fetchTableOwners(String cluster, int offset, int limit) throws Exception {
        WebResource webResource = restClient.getResource("/api/v1/ranger-plugin/table/owners")
                .queryParam("cluster", cluster)
                .queryParam("offset", String.valueOf(offset))
                .queryParam("limit", String.valueOf(limit));
        WebResource.Builder requestBuilder = webResource.accept("application/json").type("application/json");
        ClientResponse response = requestBuilder.get(ClientResponse.class);
        if(null != response && response.getStatus() != 200){
            response.close();
            throw new RuntimeException("call easyaccess  /api/v1/ranger-plugin/table/owners httpStatusCode:" + response.getStatus());
        }

        EasyAccessResponse easyAccessResponse = response.getEntity(EasyAccessResponse.class);
        if(easyAccessResponse.getCode() != 0){
            throw new RuntimeException("call easyaccess  /api/v1/ranger-plugin/table/owners httpcode:"  + easyAccessResponse.getCode());
        }

        Gson gson = new GsonBuilder().setDateFormat("yyyyMMdd-HH:mm:ss.SSS-Z").create();
        return gson.fromJson(gson.toJson(easyAccessResponse.getResult()),
                new TypeToken<TableOwnerCount>() {
                }.getType());
    }

    /**
     * Joins the list with commas and then drops the trailing comma: [x, y] gives "x,y", [x] gives
     * "x", and an empty list gives an empty string. Elements are appended as they are, without
     * escaping.
     */
    private String parseListToStr(List<String> strList) {
        StringBuffer sb = new StringBuffer();
        strList.stream().forEach(str -> {
            sb.append(str).append(",");
        });
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

}
