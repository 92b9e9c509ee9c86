/*
 * Holds the metering service base URL and its authentication settings for one connection.
 */
package com.wellato.middleware.tmsc.dto;

import com.wellato.middleware.tmsc.auth.TemenosMeteringAuthDTO;
import com.wellato.middleware.tmsc.constants.MeteringConstants;

import org.apache.commons.lang3.StringUtils;

public class TemenosMeteringSvcConnectionDTO {

    private String meteringSvcBaseUrl;
    private TemenosMeteringAuthDTO meteringAuthDTO;	

    /**
     * Starts with the "null" base URL and no authentication settings.
     */
    public TemenosMeteringSvcConnectionDTO() {
        setMeteringSvcBaseUrl(MeteringConstants.NIL);
    }
    
    public TemenosMeteringSvcConnectionDTO(String meteringSvcBaseUrl, TemenosMeteringAuthDTO meteringAuthDTO) {
    	setMeteringSvcBaseUrl(meteringSvcBaseUrl);
    	setMeteringAuthDTO(meteringAuthDTO);
	}

	public String getMeteringSvcBaseUrl() {
        return meteringSvcBaseUrl;
    }

    /**
     * Blank input is stored as the text "null", the same placeholder TemenosMeteringDTO uses for
     * its base URL.
     */
    public void setMeteringSvcBaseUrl(String meteringSvcBaseUrl) {
        this.meteringSvcBaseUrl = StringUtils.isBlank(meteringSvcBaseUrl) ? MeteringConstants.NIL : meteringSvcBaseUrl;
    }

	public TemenosMeteringAuthDTO getMeteringAuthDTO() {
		return meteringAuthDTO;
	}

	public void setMeteringAuthDTO(TemenosMeteringAuthDTO meteringAuthDTO) {
		this.meteringAuthDTO = meteringAuthDTO;
	}

}
