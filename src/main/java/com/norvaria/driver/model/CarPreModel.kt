/*
 * Declares CarPreModel as a class with no properties or members.
 */
package com.norvaria.driver.model

class CarPreModel
