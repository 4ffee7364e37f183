package config;

public enum PressureSource {
    SENSOR,
    NETWORK_LOCAL,
    NETWORK_SEA_LEVEL
}
