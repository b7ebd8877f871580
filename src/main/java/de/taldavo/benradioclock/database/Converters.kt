package de.taldavo.benradioclock.database

/**
 * Named by @TypeConverters on AppDatabase. Every column of radioStations is TEXT, so nothing needs
 * converting.
 */
class Converters
