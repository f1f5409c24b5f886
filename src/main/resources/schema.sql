CREATE TABLE dd_falgsetting (
    flag_setting_id INT AUTO_INCREMENT PRIMARY KEY,
    flag_setting_code VARCHAR(255),
    flag_setting_type VARCHAR(255),
    flag_setting_scope VARCHAR(255),
    flag_setting_info VARCHAR(4000),
    flag_setting_pro VARCHAR(255),
    flag_setting_pro2 VARCHAR(255),
    channel_code VARCHAR(255),
    member_mcode VARCHAR(255),
    member_mname VARCHAR(255),
    tenant_code VARCHAR(255),
    data_state INT DEFAULT 0 NOT NULL
);

CREATE TABLE um_userinfo (
    userinfo_code VARCHAR(255) NOT NULL,
    userinfo_compname VARCHAR(255),
    userinfo_order INT DEFAULT 0 NOT NULL,
    userinfo_opcode VARCHAR(255),
    tenant_code VARCHAR(255) NOT NULL
);

CREATE TABLE dis_channel (
    channel_code VARCHAR(255) NOT NULL,
    member_code VARCHAR(255),
    tenant_code VARCHAR(255)
);
