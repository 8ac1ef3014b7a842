/*
 * Declares an interface with no methods, so no call can be made through it.
 */
package jes.ioc.dao.fal;

public interface T3rDataPackageDAO
{
}
