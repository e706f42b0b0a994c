// Stand-in for the maker's foundation library, which can't be had: the beans of the running context.
package com.syratec.foundation;

import com.syratec.foundation.httpclient.HttpService;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class SccAppContextUtil implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) {
        applicationContext = context;
    }

    public static <T> T getService(Class<T> serviceClass) {
        return applicationContext.getBean(serviceClass);
    }

    public static HttpService getHttpService() {
        return getService(HttpService.class);
    }
}
