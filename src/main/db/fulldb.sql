-- The bundled database: the build turns it into asset 01.db, which DatabaseHelper copies to fulldb.
CREATE TABLE cities (city_id INTEGER PRIMARY KEY, city_name TEXT NOT NULL);
INSERT INTO cities (city_id, city_name) VALUES
	(7501, 'Ajaccio'), (7503, 'Amiens'), (7504, 'Angers'), (7506, 'Avignon'),
	(7512, 'Bordeaux'), (7513, 'Boulogne-sur-Mer'), (7516, 'Brest'), (7518, 'Besançon'),
	(7520, 'Caen'), (7522, 'Clermont-Ferrand'), (7525, 'Dijon'), (7528, 'Grenoble'),
	(7530, 'La Rochelle'), (7531, 'Le Havre'), (7532, 'Le Mans'), (7533, 'Lille'),
	(7535, 'Limoges'), (7537, 'Lyon'), (7552, 'Marseille'), (7554, 'Metz'),
	(7556, 'Montpellier'), (7557, 'Mulhouse'), (7558, 'Nantes'), (7559, 'Nancy'),
	(7560, 'Nice'), (7561, 'Nîmes'), (7562, 'Niort'), (7565, 'Orléans'),
	(7549, 'Paris'), (7567, 'Pau'), (7568, 'Perpignan'), (7569, 'Poitiers'),
	(7571, 'Reims'), (7572, 'Rennes'), (7573, 'Rouen'), (7575, 'Saint-Étienne'),
	(7577, 'Strasbourg'), (7579, 'Toulon'), (7580, 'Toulouse'), (7582, 'Tours');
CREATE TABLE settings (showextra INTEGER);
INSERT INTO settings (showextra) VALUES (0);
CREATE TABLE last_city (last_city_id TEXT, json TEXT, dt TEXT);
INSERT INTO last_city (last_city_id, json, dt) VALUES ('7549', '', '');
