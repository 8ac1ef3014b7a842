package jes.subsystem.dao;

/**
 * Mapper of the platform's operation logger; no statement is used in this module.
 */
public interface OwlLoggerDao {
}
