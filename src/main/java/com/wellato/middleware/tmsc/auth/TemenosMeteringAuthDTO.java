/*
 * Declares an empty final class that holds no state or behaviour.
 */
package com.wellato.middleware.tmsc.auth;

public final class TemenosMeteringAuthDTO {
}
