-- dbhealthme.sqlite: schema and data. Build: sqlite3 dbhealthme.sqlite < dbhealthme.sql
-- Columns: unsuffixed = Traditional Chinese, _zh_CN = Simplified Chinese, _en = English.
BEGIN TRANSACTION;
CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE db_info (vrsn_nmbr INTEGER NOT NULL, self_use_flg TEXT NOT NULL, paid_vrsn_flg TEXT NOT NULL, teach_nmbr INTEGER NOT NULL);
CREATE TABLE main_layout (_id INTEGER PRIMARY KEY, srting_cd INTEGER, item_nm TEXT, item_nm_zh_CN TEXT, item_nm_en TEXT,
  item_desc_txt TEXT, item_desc_txt_zh_CN TEXT, item_desc_txt_en TEXT, img_nm TEXT);
CREATE TABLE dplymnt_info (dply_dt TEXT, env_txt TEXT, dply_info_txt TEXT, dply_info_txt_zh_CN TEXT, dply_info_txt_en TEXT,
  dply_info_2_txt TEXT, dply_info_2_txt_zh_CN TEXT, dply_info_2_txt_en TEXT);
CREATE TABLE food_category (ctgry_typ_cd INTEGER PRIMARY KEY, ctgry_typ_nm TEXT NOT NULL, ctgry_typ_nm_zh_CN TEXT NOT NULL, ctgry_typ_nm_en TEXT NOT NULL,
  ctgry_dtl_txt TEXT, ctgry_dtl_txt_zh_CN TEXT, ctgry_dtl_txt_en TEXT, img_nm TEXT, sorting_seq_nmbr INTEGER);
CREATE TABLE nature_typ (ntr_typ_cd INTEGER PRIMARY KEY, ntr_typ_nm TEXT NOT NULL, ntr_typ_nm_zh_CN TEXT NOT NULL, ntr_typ_nm_en TEXT NOT NULL, sorting_seq_nmbr INTEGER);
CREATE TABLE food (fd_typ_cd INTEGER PRIMARY KEY, fd_typ_nm TEXT NOT NULL, fd_typ_nm_zh_CN TEXT NOT NULL, fd_typ_nm_en TEXT NOT NULL,
  ctgry_typ_cd INTEGER NOT NULL, sub_ctgry_typ_cd INTEGER, ntr_typ_cd INTEGER, img_nm TEXT, sorting_seq_nmbr INTEGER, chg_dt TEXT, vd_txt TEXT);
CREATE TABLE body (body_typ_cd INTEGER PRIMARY KEY, body_typ_nm TEXT NOT NULL, body_typ_nm_zh_CN TEXT NOT NULL, body_typ_nm_en TEXT NOT NULL,
  bd_prt_typ_cd INTEGER, img_nm TEXT);
CREATE TABLE benefit_typ (bnft_typ_cd INTEGER PRIMARY KEY, bnft_typ_nm TEXT NOT NULL, bnft_typ_nm_zh_CN TEXT NOT NULL, bnft_typ_nm_en TEXT NOT NULL,
  body_typ_id INTEGER NOT NULL, slctd_itm_flg TEXT, sorting_seq_nmbr INTEGER);
CREATE TABLE food_benefit (fd_typ_cd INTEGER NOT NULL, bnft_typ_cd INTEGER NOT NULL, PRIMARY KEY (fd_typ_cd, bnft_typ_cd));
CREATE TABLE mrdn_entry_typ (mrdn_entry_cd INTEGER PRIMARY KEY, mrdn_entry_nm TEXT NOT NULL, mrdn_entry_nm_zh_CN TEXT NOT NULL, mrdn_entry_nm_en TEXT NOT NULL);
CREATE TABLE food_mrdn_entry (fd_typ_cd INTEGER NOT NULL, mrdn_entry_cd INTEGER NOT NULL, PRIMARY KEY (fd_typ_cd, mrdn_entry_cd));
CREATE TABLE syndrome (syndrm_typ_cd INTEGER PRIMARY KEY, syndrm_typ_nm TEXT NOT NULL, syndrm_typ_nm_zh_CN TEXT NOT NULL, syndrm_typ_nm_en TEXT NOT NULL, food_soup_flg TEXT);
CREATE TABLE soup_typ (soup_typ_cd INTEGER PRIMARY KEY, soup_typ_nm TEXT NOT NULL, soup_typ_nm_zh_CN TEXT NOT NULL, soup_typ_nm_en TEXT,
  syndrm_typ_cd INTEGER, how_to_do_txt TEXT, how_to_do_txt_zh_CN TEXT, vd_txt TEXT);
CREATE TABLE unit_typ (unit_typ_cd INTEGER PRIMARY KEY, unit_typ_nm TEXT, unit_typ_nm_zh_CN TEXT, unit_typ_nm_en TEXT);
CREATE TABLE soup_dtl (soup_typ_cd INTEGER NOT NULL, fd_typ_cd INTEGER NOT NULL, unit_amt INTEGER, unit_typ_cd INTEGER);
CREATE TABLE syndrm_grp (syndrm_typ_cd INTEGER NOT NULL, syndrm_seq_nmbr INTEGER NOT NULL, syndrm_grp_nm TEXT NOT NULL,
  syndrm_grp_nm_zh_CN TEXT NOT NULL, syndrm_grp_nm_en TEXT NOT NULL, PRIMARY KEY (syndrm_typ_cd, syndrm_seq_nmbr));
CREATE TABLE syndrm_grp_soup (syndrm_typ_cd INTEGER NOT NULL, syndrm_seq_nmbr INTEGER NOT NULL, soup_typ_cd INTEGER NOT NULL);
CREATE TABLE illness_typ (ill_typ_cd INTEGER PRIMARY KEY, ill_typ_nm TEXT NOT NULL, ill_typ_nm_zh_CN TEXT, ill_typ_nm_en TEXT);
CREATE TABLE syndrm_grp_dtl (syndrm_typ_cd INTEGER NOT NULL, syndrm_seq_nmbr INTEGER NOT NULL, ill_typ_cd INTEGER NOT NULL);
CREATE TABLE vitamins (vtmns_typ_cd INTEGER PRIMARY KEY, vtmns_typ_nm TEXT NOT NULL, vtmns_typ_nm_zh_CN TEXT NOT NULL, vtmns_typ_nm_en TEXT NOT NULL, order_seq_nmbr INTEGER);
CREATE TABLE vtmns_bnft (vtmns_typ_cd INTEGER NOT NULL, bnft_typ_cd INTEGER NOT NULL, PRIMARY KEY (vtmns_typ_cd, bnft_typ_cd));

INSERT INTO db_info VALUES (58, 'N', 'N', 0);

INSERT INTO main_layout VALUES
(2, 1, '最新資料', '最新资料', 'What''s new', '最近更新的食物', '最近更新的食物', 'Recently updated foods', 'icnwhatnews'),
(3, 2, '食物', '食物', 'Food', '按類別查看食物', '按类别查看食物', 'Foods by category', 'icnfood'),
(4, 3, '身體', '身体', 'Body', '按身體部位查看功效', '按身体部位查看功效', 'Benefits by body part', 'icnbody'),
(7, 4, '功效', '功效', 'Benefits', '按功效查看食物', '按功效查看食物', 'Foods by benefit', 'icnbenefit'),
(8, 5, '專題', '专题', 'Main topics', '常見病症及湯水', '常见病症及汤水', 'Common complaints and soups', 'icntopic'),
(9, 6, '維他命', '维生素', 'Vitamins', '維他命及其功效', '维生素及其功效', 'Vitamins and their benefits', 'icnvitamins');

INSERT INTO dplymnt_info VALUES
('2015-01-15', 'PROD', '首次發佈。', '首次发布。', 'First release.',
 '資料只供參考，如有不適請諮詢醫生。', '资料只供参考，如有不适请咨询医生。', 'For reference only. Please see a doctor if you feel unwell.'),
('2015-06-30', 'PROD', '新增杞子、川貝、西洋菜、木瓜及奇異果的資料。', '新增枸杞、川贝、西洋菜、木瓜及猕猴桃的资料。', 'Added goji berries, fritillaria bulb, watercress, papaya and kiwi fruit.',
 '資料只供參考，如有不適請諮詢醫生。', '资料只供参考，如有不适请咨询医生。', 'For reference only. Please see a doctor if you feel unwell.');

INSERT INTO food_category VALUES
(1, '中藥', '中药', 'Chinese medicine', '常用食療藥材', '常用食疗药材', 'Common herbs for food therapy', 'ctgherb', 1),
(2, '蔬菜', '蔬菜', 'Vegetables', '按種類分組', '按种类分组', 'Grouped by type', 'ctgvegetable', 2),
(3, '水果', '水果', 'Fruit', '新鮮水果', '新鲜水果', 'Fresh fruit', 'ctgfruit', 3),
(17, '湯水', '汤水', 'Soups', '家常湯水', '家常汤水', 'Home-style soups', 'ctgsoup', 4),
(10, '葉菜類', '叶菜类', 'Leafy greens', '綠葉蔬菜', '绿叶蔬菜', 'Green leafy vegetables', 'ctgleafy', 10),
(11, '根莖類', '根茎类', 'Root vegetables', '根及莖類蔬菜', '根及茎类蔬菜', 'Roots and stems', 'ctgroot', 11);

INSERT INTO nature_typ VALUES
(1, '寒', '寒', 'Cold', 1),
(2, '涼', '凉', 'Cool', 2),
(3, '平', '平', 'Neutral', 3),
(4, '溫', '温', 'Warm', 4);

INSERT INTO food VALUES
(0, '杞子', '枸杞', 'Goji berries', 1, NULL, 3, 'fdherb', 1, '2015-02-10', 'gojivideo01'),
(1, '百合', '百合', 'Lily bulb', 1, NULL, 2, 'fdherb', 2, '2014-10-01', NULL),
(2, '紅棗', '红枣', 'Red dates', 1, NULL, 4, 'fdherb', 3, '2014-10-01', NULL),
(3, '淮山', '山药', 'Chinese yam', 1, NULL, 3, 'fdherb', 4, '2014-10-01', NULL),
(4, '川貝', '川贝', 'Fritillaria bulb', 1, NULL, 2, 'fdherb', 5, '2015-02-10', NULL),
(5, '菠菜', '菠菜', 'Spinach', 2, 10, 2, 'fdleafy', 1, '2014-10-01', NULL),
(6, '西洋菜', '西洋菜', 'Watercress', 2, 10, 1, 'fdleafy', 2, '2015-03-20', NULL),
(7, '紅蘿蔔', '胡萝卜', 'Carrot', 2, 11, 3, 'fdroot', 3, '2014-10-01', NULL),
(8, '蓮藕', '莲藕', 'Lotus root', 2, 11, 1, 'fdroot', 4, '2014-10-01', NULL),
(9, '冬瓜', '冬瓜', 'Winter melon', 2, 2, 2, NULL, 5, '2014-10-01', NULL),
(10, '苦瓜', '苦瓜', 'Bitter melon', 2, 2, 1, NULL, 6, '2014-10-01', NULL),
(11, '雪梨', '雪梨', 'Asian pear', 3, NULL, 2, 'fdfruit', 1, '2014-10-01', NULL),
(12, '蘋果', '苹果', 'Apple', 3, NULL, 3, 'fdfruit', 2, '2014-10-01', NULL),
(13, '木瓜', '木瓜', 'Papaya', 3, NULL, 3, 'fdfruit', 3, '2015-01-15', NULL),
(14, '奇異果', '猕猴桃', 'Kiwi fruit', 3, NULL, 1, 'fdfruit', 4, '2015-06-30', NULL);

INSERT INTO body VALUES
(1, '眼', '眼', 'Eyes', 1, NULL),
(2, '肺', '肺', 'Lung', 2, 'bdlung'),
(3, '心', '心', 'Heart', 3, 'bdheart'),
(4, '脾胃', '脾胃', 'Spleen and stomach', 4, 'bdstomach'),
(5, '皮膚', '皮肤', 'Skin', 5, 'bdskin'),
(6, '全身', '全身', 'Whole body', 6, NULL);

INSERT INTO benefit_typ VALUES
(1, '潤肺', '润肺', 'Moisten lung', 2, 'Y', 1),
(2, '止咳化痰', '止咳化痰', 'Relieve cough and phlegm', 2, 'Y', 2),
(3, '明目', '明目', 'Brighten eyes', 1, 'Y', 3),
(4, '保護視力', '保护视力', 'Protect eyesight', 1, 'Y', 4),
(5, '安神', '安神', 'Calm the mind', 3, 'Y', 5),
(6, '補血', '补血', 'Nourish blood', 3, 'Y', 6),
(7, '健脾', '健脾', 'Strengthen the spleen', 4, 'Y', 7),
(8, '開胃', '开胃', 'Whet the appetite', 4, 'Y', 8),
(9, '潤腸通便', '润肠通便', 'Relieve constipation', 4, 'Y', 9),
(10, '潤膚', '润肤', 'Moisturise skin', 5, 'Y', 10),
(11, '清熱', '清热', 'Clear heat', 6, 'Y', 11),
(12, '增強抵抗力', '增强抵抗力', 'Boost immunity', 6, 'Y', 12),
(13, '富含維他命A', '富含维生素A', 'Rich in vitamin A', 1, 'N', 13),
(14, '富含維他命C', '富含维生素C', 'Rich in vitamin C', 5, 'N', 14);

INSERT INTO food_benefit VALUES
(0, 3), (0, 4), (0, 12), (0, 13),
(1, 1), (1, 2), (1, 5),
(2, 5), (2, 6), (2, 7),
(3, 1), (3, 7), (3, 8),
(4, 1), (4, 2),
(5, 6), (5, 9), (5, 13),
(6, 1), (6, 11), (6, 14),
(7, 3), (7, 4), (7, 7), (7, 13),
(8, 8), (8, 11),
(9, 10), (9, 11),
(10, 3), (10, 11),
(11, 1), (11, 2), (11, 10), (11, 11),
(12, 7), (12, 9),
(13, 8), (13, 10), (13, 14),
(14, 9), (14, 12), (14, 14);

INSERT INTO mrdn_entry_typ VALUES
(1, '肺經', '肺经', 'Lung meridian'),
(2, '心經', '心经', 'Heart meridian'),
(3, '脾經', '脾经', 'Spleen meridian'),
(4, '肝經', '肝经', 'Liver meridian'),
(5, '腎經', '肾经', 'Kidney meridian');

INSERT INTO food_mrdn_entry VALUES
(0, 4), (0, 5), (1, 1), (1, 2), (2, 3), (3, 1), (3, 3), (3, 5),
(4, 1), (4, 2), (5, 4), (6, 1), (11, 1), (13, 3), (13, 4);

INSERT INTO syndrome VALUES
(1, '咳嗽', '咳嗽', 'Cough', 'Y'),
(2, '脾胃虛弱', '脾胃虚弱', 'Weak spleen and stomach', 'Y');

INSERT INTO syndrm_grp VALUES
(1, 1, '肺燥乾咳', '肺燥干咳', 'Dry cough from lung dryness'),
(1, 2, '熱咳痰多', '热咳痰多', 'Heat cough with phlegm'),
(2, 1, '食慾不振', '食欲不振', 'Poor appetite'),
(2, 2, '氣血不足', '气血不足', 'Lack of qi and blood');

INSERT INTO unit_typ VALUES
(1, '克', '克', 'g'),
(2, '個', '个', 'pc'),
(3, '粒', '粒', 'pcs');

INSERT INTO soup_typ VALUES
(1, '雪梨川貝湯', '雪梨川贝汤', 'Pear and fritillaria soup', 1,
 '雪梨去芯切塊，與川貝、百合同放燉盅，加水兩碗，隔水燉一小時即成。',
 '雪梨去芯切块，与川贝、百合同放炖盅，加水两碗，隔水炖一小时即成。', 'pearsoup001'),
(2, '西洋菜湯', '西洋菜汤', 'Watercress soup', 1,
 '西洋菜洗淨，紅蘿蔔去皮切塊，紅棗去核。水滾後放入所有材料，煲二十分鐘後轉慢火煲一個半小時，下鹽調味。',
 '西洋菜洗净，胡萝卜去皮切块，红枣去核。水滚后放入所有材料，煲二十分钟后转慢火煲一个半小时，下盐调味。', NULL),
(3, '淮山紅棗湯', '山药红枣汤', 'Chinese yam and red date soup', 2,
 '淮山及紅棗洗淨，紅棗去核，蓮藕去皮切片。加水八碗煲滾，轉慢火煲兩小時。',
 '山药及红枣洗净，红枣去核，莲藕去皮切片。加水八碗煲滚，转慢火煲两小时。', NULL),
(4, '杞子紅棗茶', '枸杞红枣茶', 'Goji and red date tea', 2,
 '杞子及紅棗洗淨，紅棗去核。加水三碗煮滾，轉慢火煮二十分鐘即可飲用。',
 '枸杞及红枣洗净，红枣去核。加水三碗煮滚，转慢火煮二十分钟即可饮用。', NULL);

INSERT INTO soup_dtl VALUES
(1, 11, 2, 2), (1, 4, 10, 1), (1, 1, 20, 1),
(2, 6, 600, 1), (2, 7, 1, 2), (2, 2, 4, 3),
(3, 3, 30, 1), (3, 2, 6, 3), (3, 8, 300, 1),
(4, 0, 15, 1), (4, 2, 6, 3);

INSERT INTO syndrm_grp_soup VALUES
(1, 1, 1), (1, 2, 2), (2, 1, 3), (2, 2, 4), (2, 2, 3);

INSERT INTO illness_typ VALUES
(1, '喉嚨乾癢', '喉咙干痒', 'Dry itchy throat'),
(2, '面色蒼白', '面色苍白', 'Pale complexion');

INSERT INTO syndrm_grp_dtl VALUES
(1, 1, 1), (2, 2, 2);

INSERT INTO vitamins VALUES
(1, '維他命A', '维生素A', 'Vitamin A', 1),
(2, '維他命C', '维生素C', 'Vitamin C', 2);

INSERT INTO vtmns_bnft VALUES
(1, 3), (1, 4), (1, 10), (1, 12),
(2, 6), (2, 10), (2, 12);
COMMIT;
