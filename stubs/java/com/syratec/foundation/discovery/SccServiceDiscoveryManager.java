// Stand-in for the maker's foundation library, which can't be had: a service's URL is the setting
// discovery.<serviceName>.url, the same for every domain.
package com.syratec.foundation.discovery;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class SccServiceDiscoveryManager {

    @Autowired
    private Environment environment;

    public String getClusterEndpointUrlByDomainId(Long domainId, String serviceName) {
        return environment.getProperty("discovery." + serviceName + ".url");
    }
}
