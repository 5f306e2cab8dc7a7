-- Schema and data of the Bible database, run once when the database is first opened.
-- Book names and chapter counts of the 73 books of the Catholic canon are facts; the verse text is
-- placeholder text, generated below: no published translation is copied.
CREATE TABLE libros (_id INTEGER PRIMARY KEY, nombre TEXT NOT NULL, abrev TEXT NOT NULL, capitulos INTEGER NOT NULL);
CREATE TABLE versiculos (_id INTEGER PRIMARY KEY, libro INTEGER NOT NULL, capitulo INTEGER NOT NULL, numero INTEGER NOT NULL, texto TEXT NOT NULL, mark INTEGER NOT NULL DEFAULT 0, bis INTEGER NOT NULL DEFAULT 0, fav INTEGER NOT NULL DEFAULT 0, notas TEXT, date TEXT, cabecera TEXT, comentario TEXT);
CREATE INDEX versiculos_capitulo ON versiculos (libro, capitulo, numero);
INSERT INTO libros (_id, nombre, abrev, capitulos) VALUES
(1,'Genesis','Gn',50),
(2,'Exodus','Ex',40),
(3,'Leviticus','Lv',27),
(4,'Numbers','Nm',36),
(5,'Deuteronomy','Dt',34),
(6,'Joshua','Jos',24),
(7,'Judges','Jgs',21),
(8,'Ruth','Ru',4),
(9,'1 Samuel','1 Sm',31),
(10,'2 Samuel','2 Sm',24),
(11,'1 Kings','1 Kgs',22),
(12,'2 Kings','2 Kgs',25),
(13,'1 Chronicles','1 Chr',29),
(14,'2 Chronicles','2 Chr',36),
(15,'Ezra','Ezr',10),
(16,'Nehemiah','Neh',13),
(17,'Tobit','Tb',14),
(18,'Judith','Jdt',16),
(19,'Esther','Est',10),
(20,'1 Maccabees','1 Mc',16),
(21,'2 Maccabees','2 Mc',15),
(22,'Job','Jb',42),
(23,'Psalms','Ps',150),
(24,'Proverbs','Prv',31),
(25,'Ecclesiastes','Eccl',12),
(26,'Song of Songs','Sg',8),
(27,'Wisdom','Wis',19),
(28,'Sirach','Sir',51),
(29,'Isaiah','Is',66),
(30,'Jeremiah','Jer',52),
(31,'Lamentations','Lam',5),
(32,'Baruch','Bar',6),
(33,'Ezekiel','Ez',48),
(34,'Daniel','Dn',14),
(35,'Hosea','Hos',14),
(36,'Joel','Jl',4),
(37,'Amos','Am',9),
(38,'Obadiah','Ob',1),
(39,'Jonah','Jon',4),
(40,'Micah','Mi',7),
(41,'Nahum','Na',3),
(42,'Habakkuk','Hb',3),
(43,'Zephaniah','Zep',3),
(44,'Haggai','Hg',2),
(45,'Zechariah','Zec',14),
(46,'Malachi','Mal',3),
(47,'Matthew','Mt',28),
(48,'Mark','Mk',16),
(49,'Luke','Lk',24),
(50,'John','Jn',21),
(51,'Acts of the Apostles','Acts',28),
(52,'Romans','Rom',16),
(53,'1 Corinthians','1 Cor',16),
(54,'2 Corinthians','2 Cor',13),
(55,'Galatians','Gal',6),
(56,'Ephesians','Eph',6),
(57,'Philippians','Phil',4),
(58,'Colossians','Col',4),
(59,'1 Thessalonians','1 Thes',5),
(60,'2 Thessalonians','2 Thes',3),
(61,'1 Timothy','1 Tm',6),
(62,'2 Timothy','2 Tm',4),
(63,'Titus','Ti',3),
(64,'Philemon','Phlm',1),
(65,'Hebrews','Heb',13),
(66,'James','Jas',5),
(67,'1 Peter','1 Pt',5),
(68,'2 Peter','2 Pt',3),
(69,'1 John','1 Jn',5),
(70,'2 John','2 Jn',1),
(71,'3 John','3 Jn',1),
(72,'Jude','Jude',1),
(73,'Revelation','Rv',22);
-- every chapter gets 10 to 24 placeholder verses
INSERT INTO versiculos (libro, capitulo, numero, texto)
WITH RECURSIVE cap (libro, capitulo, capitulos) AS (
  SELECT _id, 1, capitulos FROM libros
  UNION ALL SELECT libro, capitulo + 1, capitulos FROM cap WHERE capitulo < capitulos),
ver (libro, capitulo, numero, total) AS (
  SELECT libro, capitulo, 1, 10 + (libro * 7 + capitulo * 3) % 15 FROM cap
  UNION ALL SELECT libro, capitulo, numero + 1, total FROM ver WHERE numero < total)
SELECT ver.libro, ver.capitulo, ver.numero,
  'Placeholder text of ' || libros.nombre || ' ' || ver.capitulo || ':' || ver.numero || '.'
FROM ver JOIN libros ON libros._id = ver.libro ORDER BY ver.libro, ver.capitulo, ver.numero;
-- a few section headers and commentaries
UPDATE versiculos SET cabecera = 'Placeholder heading of ' || (SELECT nombre FROM libros WHERE _id = libro) || ' ' || capitulo
  WHERE numero = 1 AND capitulo % 5 = 1;
UPDATE versiculos SET comentario = 'Placeholder commentary on this verse. <a href="http://localhost/">More</a>'
  WHERE numero = 3 AND capitulo = 1;
UPDATE versiculos SET bis = 1 WHERE numero = 2 AND capitulo = 1
