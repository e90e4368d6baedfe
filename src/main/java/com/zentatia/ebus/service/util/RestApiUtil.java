/*
 * Builds JSON GET and POST requests for one configured URL, sends them, and returns the response
 * body as a string. Each send method starts with a default HttpClient. If both the keystore path
 * and the password are non-empty, it closes that client and uses one built from a PKCS12 keystore
 * with client key material and default hostname verification. The URL and keystore settings are
 * plain mutable fields read at send time, so they must be set before getRequest or sendPostRequest
 * is called. Inside the send methods, every failure is rethrown as GetRequestException or
 * PostRequestException with a fixed message, and the original exception is not attached.
 */
package com.zentatia.ebus.service.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;

/**
 *
 * This is a utility class for REST HTTP GET & POST operations
 *
 */
public class RestApiUtil {
	//region ================================Global Variable Designations===========================================
    private String requestUrl;
    /**
     * File path of a PKCS12 keystore; together with a non-empty password it decides whether the
     * send methods use the client-certificate HttpClient.
     */
    private String keyStorePath;
    /**
     * Serves twice, first to open the keystore and then to unlock the private key inside it.
     */
    private String keystorePassword;
    //endregion=============================Global Variable Designations===========================================



    //region Constructors
    public RestApiUtil(){
    }

    public RestApiUtil(String requestUrl, String keyStorePath, String keystorePassword){
        this.requestUrl = requestUrl;
        this.keyStorePath = keyStorePath;
        this.keystorePassword = keystorePassword;
    }   //endregion Constructors

    //region getters & setters
    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl){
        this.requestUrl = requestUrl;
    }

    public String getKeyStorePath() {
        return keyStorePath;
    }

    public void setKeyStorePath(String keyStorePath) {
        this.keyStorePath = keyStorePath;
    }

    public String getKeystorePassword() {
        return keystorePassword;
    }

    public void setKeystorePassword(String keystorePassword) {
        this.keystorePassword = keystorePassword;
    }
    //endregion   getters & setters


    //region methods


    /**
     *
     * @return HTTPS Client (CloseableHttpClient SSLSocketFactory)
     * @throws SSLCertificateException
     */
    private CloseableHttpClient getHttpClientWithSSLCertificate() throws SSLCertificateException{
        CloseableHttpClient httpClient = null;

        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // A missing or unreadable file throws here and ends up as the generic
            // SSLCertificateException below.
            FileInputStream instream = new FileInputStream(new File(keyStorePath));

            try {
                keyStore.load(instream,  keystorePassword.toCharArray());
            } finally {
                // Closed in finally so the file handle is released even when the password is wrong
                // and load fails.
                instream.close();
            }

            // Load the client key material from the keystore
            SSLContext sslcontext = SSLContexts.custom()
                    .loadKeyMaterial(keyStore,  keystorePassword.toCharArray())
                    .build();

            // The built client presents the keystore's key as its client certificate and checks
            // that the server certificate matches the host name.
            httpClient = HttpClients.custom().setSSLContext(sslcontext).setSSLHostnameVerifier(new DefaultHostnameVerifier()).build();
        }catch(Exception exp){
            // Every failure in this method, whether from the file, the password or the context
            // build, collapses into this one message; the method never returns null.
            throw new SSLCertificateException("SSL Validation Failed ");
        }

        return httpClient;
    }




    //region http request clients

    public HttpGet httpGetWithApiKey(String api_key, String passKey) throws GetRequestException{
        try {
            // A null or malformed requestUrl makes this constructor throw, which is reported as
            // the GetRequestException below.
            HttpGet httpget = new HttpGet(requestUrl);
            httpget.setHeader("Content-type", "application/json");
            // The header name is the caller's api_key argument, not a fixed name; the value is
            // passKey.
            httpget.setHeader(api_key, passKey);
            return httpget;
        }catch(Exception e){
            throw new GetRequestException("api-key & api-passKey not added to http GET request");
        }
    }

    /**
     *
     * @return Http Post Request
     * @throws PostRequestException
     */
    public HttpPost httpPostWithKey(String api_key, String passKey) throws PostRequestException {
        HttpPost httpPost = null;
        try {
            httpPost = new HttpPost(requestUrl);
            httpPost.setHeader("Content-type", "application/json");
            // Same header scheme as the GET builder: the caller supplies both the header name and
            // its value.
            httpPost.setHeader(api_key, passKey);
            return httpPost;
        }catch(Exception e){
            throw new PostRequestException("api-key & api-passKey not added to http POST request");
        }
    }
    //endregion  http request clients

    /**
     *
     *
     * invoke http get request
     *
     * @return execute http get rest call
     * @throws Exception
     */
    public String getRequest() throws Exception {
        String responseString   = null;
        // A default client is created first so there is always something to close; it is closed
        // and replaced when the certificate client is used.
        CloseableHttpClient httpClient =  HttpClients.createDefault();

        try {
            // Sends a header literally named "api-key" whose value is the literal string
            // "api-passkey".
            HttpGet httpget         = httpGetWithApiKey("api-key", "api-passkey");

            // Uses isEmpty, not trim, so a path of "   " still selects the certificate client, and
            // the load then fails.
            if ( (keyStorePath != null && !keyStorePath.isEmpty()) && (keystorePassword != null && !keystorePassword.isEmpty()) ){
                httpClient.close();
                httpClient          = getHttpClientWithSSLCertificate();
            }

            //Execute and get the response.
            CloseableHttpResponse response = httpClient.execute(httpget);


            try {
                HttpEntity entity = response.getEntity();
                // The status is only printed and not checked, so a 404 or 500 response that has a
                // body is returned as a normal result.
                System.out.println("statusline====" + response.getStatusLine());

                if (entity != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    entity.writeTo(out);

                    // toString() decodes the bytes with the platform default charset, not the
                    // charset the response declares.
                    responseString = out.toString();
                    out.close();
                }else{
                    // Caught by the outer catch, so callers see only the generic message, not "no
                    // data found".
                    throw new GetRequestException("no data found ");
                }

            } finally {
                // Closes the response before the client is closed in the outer finally.
                response.close();
            }
        }catch(Exception e){
            throw new GetRequestException("error occured during invoking http get request");
        }finally{
            // Closes whichever client is current, default or certificate-based.
            httpClient.close();
        }
        // On a normal return the value is the body text and is never null, because a missing
        // entity throws.
        return responseString;
    }



    /**
     *  Invoke POST request
     *
     * @param payload
     * @return  returns the string response
     * @throws PostRequestException
     *
     */
    public String sendPostRequest( String payload ) throws Exception {

        String responseString   = null;
        // Same client-swap pattern as getRequest: the default client is replaced only when both
        // keystore values are non-empty.
        CloseableHttpClient httpClient =  HttpClients.createDefault();

        try {


                // StringEntity is built before the client switch; its content type is plain text in
                // UTF-8, but the explicit header set on the request says JSON.
                StringEntity jsonEntity = new StringEntity(payload, StandardCharsets.UTF_8);
                HttpPost httpPost       = httpPostWithKey("api-key", "api-passkey");
                // The entity is attached before the client is chosen; the request object does not
                // depend on which client sends it.
                httpPost.setEntity(jsonEntity);

                // The empty-string test is the same as in getRequest, so GET and POST always pick
                // the same kind of client for the same settings.
                if ( (keyStorePath != null && !keyStorePath.isEmpty()) && (keystorePassword != null && !keystorePassword.isEmpty()) ){
                    httpClient.close();
                    httpClient          = getHttpClientWithSSLCertificate();
                }


                //Execute and get the response.
                CloseableHttpResponse response = httpClient.execute(httpPost);


                try {
                    HttpEntity entity = response.getEntity();
                    // Response status is printed only; non-2xx bodies come back as ordinary
                    // results.
                    System.out.println("statusline====" + response.getStatusLine());

                    if (entity != null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        entity.writeTo(out);

                        // Decoded with the platform default charset, even though the payload was
                        // sent as UTF-8.
                        responseString = out.toString();
                        out.close();
                    }else{
                        // Replaced by the catch below with the generic POST failure message.
                        throw new PostRequestException("no data found");
                    }

                } finally {
                    response.close();
                }


        }catch(Exception e){
            // Wraps every failure, including SSLCertificateException and request-building errors,
            // without the cause.
            throw new PostRequestException("error occured during invoking http post request");
        }finally{
            httpClient.close();
        }

        return responseString;
    }


    //endregion methods
}
