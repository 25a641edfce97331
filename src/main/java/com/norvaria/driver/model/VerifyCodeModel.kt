/*
 * Holds only the return code of a verification code request.
 */
package com.norvaria.driver.model

data class VerifyCodeModel(val returnCode: String?)
