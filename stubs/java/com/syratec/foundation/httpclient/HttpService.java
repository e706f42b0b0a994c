// Stand-in for the maker's foundation library, which can't be had: POSTs with RestTemplate. A non-2xx
// answer comes back with its status; when no answer comes it is logged and null is returned.
package com.syratec.foundation.httpclient;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

@Component
public class HttpService {

    private static final Logger LOGGER = LoggerFactory.getLogger(HttpService.class);

    /** The config's URL comes already expanded and encoded, so uriVariables are not applied. */
    public <T> ResponseEntity<T> invokePost(HttpConfig config, Class<T> responseType, HttpEntity<?> requestEntity,
                                            Object... uriVariables) {
        SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
        if (config.getConnectTimeout() != null) {
            requestFactory.setConnectTimeout(config.getConnectTimeout());
        }
        if (config.getReadTimeout() != null) {
            requestFactory.setReadTimeout(config.getReadTimeout());
        }
        RestTemplate restTemplate = new RestTemplate(requestFactory);
        restTemplate.setErrorHandler(new DefaultResponseErrorHandler() {
            @Override
            public boolean hasError(ClientHttpResponse response) {
                return false;
            }
        });
        try {
            return restTemplate.exchange(URI.create(config.getUrl()), HttpMethod.POST, requestEntity, responseType);
        } catch (ResourceAccessException e) {
            LOGGER.error("No answer from POST {}: {}", config.getUrl(), e.getMessage());
            return null;
        }
    }
}
