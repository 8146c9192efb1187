/*
 * Empty base class that the response types here extend, and the type passed to
 * ResponseListener.response.
 */
package cn.selmelix.selmelix.Models;

public class ServiceResponse {
}
